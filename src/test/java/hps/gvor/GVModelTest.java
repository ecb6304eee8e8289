/*
 * Tests that seat whole games of GVModel and check their outcome: all-random players, a remote
 * player over a local socket, console players fed scripted lines, direct board evaluation,
 * disqualification and refused arguments. Each test builds its own game on a fresh port through
 * seat. Console tests swap System.in, and sometimes System.out, and restore them in finally blocks
 * so later tests see the real streams.
 */
package hps.gvor;

import static org.junit.Assert.*;

import java.awt.Point;
import java.io.*;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.*;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

// Each game is joined as GVModel.main joins it; the window opens, so the tests run under xvfb-run.
public class GVModelTest {

	/**
	 * Binding port 0 lets the system pick a free port, which is read and released before the game
	 * binds it.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static GVModel seat(int port, int N, int noP, int remoteP, int manualP) {
		GVModel gm = new GVModel(port, N, noP, remoteP, manualP);
		gm.addListeners();
		gm.registerPlayers();
		return gm;
	}

	// A console that hands over one line per read, as a terminal does.
	static class Console extends InputStream {
		ArrayDeque<byte[]> lines = new ArrayDeque<byte[]>();

		Console(String... typed) {
			for (String s : typed)
				lines.add((s + "\n").getBytes());
		}

		public int read() {
			throw new UnsupportedOperationException();
		}

		/**
		 * Each call returns one whole queued line with its newline and ignores len, so the
		 * caller's buffer must hold the line; an empty queue reports end of stream with -1.
		 */
		public int read(byte[] b, int off, int len) {
			byte[] line = lines.poll();
			if (line == null)
				return -1;
			System.arraycopy(line, 0, b, off, line.length);
			return line.length;
		}
	}

	static GVModel playAtConsole(int N, int noP, int manualP, String... typed) throws IOException {
		InputStream in = System.in;
		// The console is installed before seating and starting and restored in finally, even if
		// the game throws.
		System.setIn(new Console(typed));
		try {
			GVModel gm = seat(freePort(), N, noP, 0, manualP);
			gm.startGame();
			return gm;
		} finally {
			System.setIn(in);
		}
	}

	@Test
	public void randomPlayersPlayToTheEnd() throws Exception {
		GVModel gm = seat(freePort(), 3, 3, 0, 0);
		gm.startGame();

		assertTrue(gm.gameOver);
		int total = 0, winner = 0;
		for (int i = 0; i < 3; i++) {
			// Player ids are index plus one, so moves is keyed 1..3 while scores is indexed 0..2.
			assertEquals(3, gm.moves.get(i + 1).size());
			total += gm.scores[i];
			// The strict comparison keeps the lowest index among tied top scores.
			if (gm.scores[i] > gm.scores[winner])
				winner = i;
		}
		for (int[] column : gm.board)
			for (int owner : column)
				if (owner == 0)
					total++;
		// Every cell is counted once, either in its owner's score or as unowned, so the sum equals
		// the 1000 by 1000 board.
		assertEquals(1000000, total);

		// An empty task run with invokeAndWait returns only after Swing events queued before it,
		// so the label is read after earlier view updates.
		SwingUtilities.invokeAndWait(() -> {});
		GVView view = (GVView) gm.listeners.get(0);
		assertEquals("Game Over. Well done " + gm.playerNames.get(winner) + " !", view.statusLabel.getText());
	}

	static String readToEom(BufferedReader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Reads one char at a time until the marker appears, then strips it; if the stream ends
		// first, the partial text is dropped and null returned.
		while (sb.indexOf(GVRemotePlayer.EOM) == -1) {
			int c = in.read();
			if (c == -1)
				return null;
			sb.append((char) c);
		}
		return sb.substring(0, sb.length() - GVRemotePlayer.EOM.length()).trim();
	}

	@Test(timeout = 60000)
	public void remotePlayerPlaysOverItsSocket() throws Exception {
		int port = freePort();
		// the client plays its first turn, then answers with the wrong player id
		FutureTask<List<String>> client = new FutureTask<List<String>>(() -> {
			Socket socket = null;
			while (socket == null) {
				try {
					// Connecting is retried every 100 ms because this thread may run before the
					// game listens on the port.
					socket = new Socket("localhost", port);
				} catch (ConnectException e) {
					Thread.sleep(100);
				}
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			List<String> got = new ArrayList<String>();
			got.add(readToEom(in));
			out.print("tester<EOM>");
			out.flush();
			got.add(readToEom(in));
			// The fourth comma field of the second message is taken as the client's id, e.g.
			// "2,2,1000,2" gives 2.
			int pid = Integer.parseInt(got.get(1).split(",")[3]), turns = 0;
			for (String msg = readToEom(in); msg != null; msg = readToEom(in)) {
				got.add(msg);
				if (msg.startsWith(pid + ",")) {
					turns++;
					// Only the first turn uses the client's own id; later turns send pid - 1.
					out.print(turns == 1 ? "(" + pid + ",500,500)<EOM>" : "(" + (pid - 1) + ",600,600)<EOM>");
					out.flush();
				}
			}
			socket.close();
			return got;
		});
		new Thread(client).start();

		GVModel gm = seat(port, 2, 2, 1, 0);
		gm.startGame();
		List<String> got = client.get(10, TimeUnit.SECONDS);

		assertEquals("Team Name?", got.get(0));
		assertEquals("2,2,1000,2", got.get(1));
		assertEquals("tester", gm.playerNames.get(1));
		int turn = 2;
		// Skips earlier messages up to the first turn addressed to player 2.
		while (!got.get(turn).startsWith("2,"))
			turn++;
		assertTrue(got.get(turn).startsWith("2,120.00\n"));
		assertTrue(got.get(turn + 1).split("\n")[1].contains("(2,500,500)"));
		assertTrue(got.get(got.size() - 1).startsWith("0,0.0\n"));

		assertTrue(gm.gameOver);
		assertTrue(gm.players.get(1).inert);
		// The turn sent with the wrong id leaves the player inert, so only the first stone is
		// recorded.
		assertEquals(Arrays.asList(new Point(500, 500)), gm.moves.get(2));
	}

	@Test
	public void consolePlayerRetriesUntilAGoodLine() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		GVModel gm;
		try {
			// Each bad line draws one message: "abc" fails parsing, "5" has one number, "1000,5"
			// is out of range; "7,8" is accepted as id 2's stone.
			gm = playAtConsole(1, 2, 1, "abc", "5", "1000,5", "7,8");
		} finally {
			System.setOut(out);
		}

		assertTrue(printed.toString().contains("Cant parse to int, Try again."));
		assertTrue(printed.toString().contains("Not enough args, Try again."));
		assertTrue(printed.toString().contains("Check your input range."));
		assertEquals(Arrays.asList(new Point(7, 8)), gm.moves.get(2));
		assertTrue(gm.gameOver);
	}

	@Test
	public void greatestPullOwnsACellAndTiesGoToNoOne() throws Exception {
		GVModel gm = seat(freePort(), 1, 3, 0, 0);
		gm.initBoard();
		gm.moves.get(1).add(new Point(250, 500));
		gm.moves.get(2).add(new Point(750, 500));
		gm.evaluateBoard(gm.moves, gm.board);

		assertEquals(1, gm.board[0][0]);
		assertEquals(2, gm.board[999][999]);
		assertEquals(0, gm.board[500][0]);
		// Column x = 500 is equidistant from both stones and stays unowned, so columns 0..499 give
		// 500 * 1000 = 500000 and columns 501..999 give 499 * 1000 = 499000.
		assertArrayEquals(new int[] {500000, 499000, 0}, gm.scores);

		// a third stone pulls harder than the tie on the line between the first two
		gm.moves.get(3).add(new Point(500, 900));
		gm.evaluateBoard(gm.moves, gm.board);
		assertEquals(3, gm.board[500][999]);
		// (500, 0) lies 900 from the third stone but about 559 from the others, so the tie there
		// stands.
		assertEquals(0, gm.board[500][0]);
	}

	@Test
	public void stoneOnATakenPointDisqualifies() throws Exception {
		// The second line repeats a taken point, so id 2 goes inert with no stone and the
		// remaining lines all go to id 1.
		GVModel gm = playAtConsole(2, 2, 2, "100,100", "100,100", "200,200", "300,300");

		assertTrue(gm.players.get(1).inert);
		assertTrue(gm.moves.get(2).isEmpty());
		assertEquals(Arrays.asList(new Point(100, 100), new Point(200, 200), new Point(300, 300)), gm.moves.get(1));
		assertTrue(gm.gameOver);

		// once every player is out, the game ends
		gm = playAtConsole(2, 2, 2, "100,100", "100,100", "100,100");
		assertTrue(gm.players.get(0).inert);
		assertTrue(gm.gameOver);
	}

	@Test(timeout = 60000)
	public void argumentsBeyondTheSeatsAreRefused() throws Exception {
		String port = String.valueOf(freePort());
		// One manual and two remote players exceed two seats; a count of 11 players is refused
		// with a different exception.
		assertThrows(IllegalArgumentException.class, () -> GVModel.main(new String[] {port, "1", "2", "2", "1"}));
		assertThrows(IllegalStateException.class, () -> GVModel.main(new String[] {port, "1", "11", "0", "0"}));
	}
}
