/*
 * A client connected over a socket that exchanges text messages, each ending with the <EOM>
 * marker. Construction asks the client for its team name. startGame sends "players,N,dim,id", and
 * every updateNextPlayer call sends three lines: the next id with its remaining seconds, all
 * stones as (id,x,y) tuples, and the scores as (id,score) tuples. makeMove waits up to the
 * remaining time for a reply "(id,x,y)", deducts the wait from the timer, and reports either the
 * move or an empty move to the model.
 */
package hps.gvor;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GVRemotePlayer extends GVPlayer {
	
	Random rndm = new Random();
    /**
     * Marks the end of every message in both directions.
     */
    public static final String EOM = "<EOM>";

	Socket socket;
	PrintWriter socketOut;
	BufferedReader socketIn;
	/**
	 * Wall-clock start of the current move wait, in milliseconds.
	 */
	long tic;

	//gameboard info from model
	int[][] board;
	int[] scores;
	HashMap<Integer, ArrayList<Point>> moves;
	int noPlayers;

	public GVRemotePlayer(Socket socket, GVModel gm) {
		super(gm);
		this.socket = socket;
		moves = new HashMap<Integer, ArrayList<Point>>();
		// The time budget starts at MAXTIME seconds and is reduced by each valid move's wait.
		timer = gm.MAXTIME;
		
		try {
			// Autoflush is on, so each println reaches the client immediately.
			socketOut = new PrintWriter(socket.getOutputStream(), true);
			socketIn = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		} catch (IOException e) {
			System.out.println("Exception caught when getting input or output stream. ");
			System.out.println(e.getMessage());
			System.exit(-1);
		}
		
		try {
			sendMessage("Team Name?");
			// The client gets 100000 ms to answer with its name.
			setName(readToEom(100000));
		} catch (IOException e) {
            System.out.println("IOException caught in communication phase 2 (construction of Remoteplayer)");
            System.out.println(e.getMessage());
            System.exit(-1);
		}
	}

	private void setName(String s) {
		Name = s;
		System.out.println("Set team name for remote player: "+s);
		
	}

	/**
	 * Reads one character at a time until the buffer contains EOM, then strips the marker and
	 * trims whitespace. End of stream throws SocketException. On timeout it returns the partial,
	 * untrimmed text received so far.
	 */
	private String readToEom(int timeout) throws SocketException, IOException{
		StringBuilder sb = new StringBuilder();
		socket.setSoTimeout(timeout);
		boolean done = false;
		try {
			while (!done){
				int c = socketIn.read();
				if (c == -1) {
					// socket has been closed
					throw new SocketException("Received unexpected -1 character from socket, client closed?");
				}
				sb.append((char) c);
				if (sb.indexOf(EOM) != -1)
					done = true;
			}
			// The marker is checked after every appended character, so when the loop ends it
			// always occupies the last EOM.length() characters.
			sb.delete(sb.length() - EOM.length(), sb.length());
			return sb.toString().trim();
		} catch (SocketTimeoutException e) {
			// if timeout occurs, return whatever is in the buffer
			return sb.toString();
		}
	}

	private void sendMessage(String msg) throws SocketException{
		String str = msg+EOM;
		socketOut.println(str);		
	}

	public void startGame(ArrayList<String> names, int noPlayers) {
		this.noPlayers = noPlayers;

		// For example, 2 players, 5 stones, dim 1000 and id 1 gives "2,5,1000,1".
		String params = String.format("%d,%d,%d,%d", noPlayers, gm.N, gm.dim, playerId);
		try {
			sendMessage(params);

		} catch (SocketException e) {
			System.out.println("SocketException caught in communication phase 3 (game parameters)");
			System.out.println(e.getMessage());
			System.exit(-1);
		}
	}

	public void updateScores(int[] scores) {
		this.scores = scores;
	}

	public void updateBoard(HashMap<Integer, ArrayList<Point>> moves, int[][] board) {
		this.moves = moves;
		this.board = board;
	}

	public void updateNextPlayer(int nextPlayer, String nextName, int roundNo) {
		this.nextPlayer = nextPlayer;
		remoteUpdate();
	}
	
	private void flushInput() {
	}

	private void remoteUpdate() {
		
        String nextLine;
        if (nextPlayer > 0) {
            // For example, player 1 with 118.347 seconds left gives "1,118.35".
            nextLine = String.format("%d,%.2f\n", nextPlayer, gm.players.get(nextPlayer-1).timer);
        } else {
            nextLine = "0,0.0\n";
        }
        String movesLine = "";

        String moveInfo = "";
        // Every id from 1 to noPlayers has a list, because registerPlayers creates one for each
        // id.
        for(int i=1; i<=noPlayers; i++) {
            for(Point pt : moves.get(i)) {
                moveInfo += String.format("(%d,%d,%d),", i, pt.x, pt.y);
            }
        }
        // Drops the trailing comma, so stones (3,4) of player 1 and (5,6) of player 2 give
        // "(1,3,4),(2,5,6)".
        if(moveInfo.length() > 0)
            movesLine = moveInfo.substring(0, moveInfo.length()-1)+"\n";
        else
            movesLine = "\n";

            String scoresLine;
            String tempscoresLine = "";
            for (int i=1;i<=noPlayers;i++)
                tempscoresLine += String.format("(%d,%d),", i, scores[i-1]);
            // For example, scores 12 and 30 give "(1,12),(2,30)".
            scoresLine = tempscoresLine.substring(0, tempscoresLine.length()-1)+"\n";

            String outStream = nextLine + movesLine + scoresLine;
            try {
				sendMessage(outStream);

            } catch (SocketException e) {
                System.out.println("SocketException in updating remote player "+playerId+" name = "+Name);
                e.printStackTrace();
                System.exit(-1);
            }
	}

	public void moveMade(int[] move) {
		return;
	}

	@Override
	public void gameOver(int winnerID, String winnerName) {
		// The socket is closed at game over, so this client receives no further messages.
		if(!socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("Printed socket for player "+this.Name);
	}

	@Override
	public void run() {
		return;
	}
	
	@Override
	public void makeMove() {
		System.out.println("Wait for move from "+Name+" (pid="+playerId+")");
		String response = null;
		double waited = 0.0;
		try {
			tic = System.currentTimeMillis();
			// The timeout is the remaining budget in milliseconds; for example, a timer of 118.35
			// waits up to 118350 ms.
			response = readToEom((int)Math.round(timer*1000));
			// The wait is converted to seconds so it can be subtracted from timer.
			waited = (System.currentTimeMillis()-tic)/1000.0;
		} catch (IOException e) {
			System.out.println("IOException in receiving player move "+playerId+" name = "+Name);
			inert = true;
			gm.recordEmptyMove(playerId);
			e.printStackTrace();
			System.exit(-1);
		}
		// After a timeout, the partial text is rejected by parseMove unless it already forms a
		// complete move.
		int[] move = parseMove(response);
		// Negative values mark a rejected reply. The player becomes inert and the turn passes
		// without a stone.
		if(move[0] < 0 || move[1] < 0) {
        	System.out.println("Could not parse move correctly from "+Name+" (pid="+playerId+")");
        	inert = true;
        	gm.recordEmptyMove(playerId);
		} else {
			
			System.out.println(String.format("Received valid move in %.2f sec, tic=%d",waited,tic));
			// Only valid moves are charged against the time budget.
			timer -= waited;
			gm.recordMove(playerId, move);
		}
		return;

	}
	
	/**
	 * Expects "(pid,x,y)" and strips the first character of the first part and the last character
	 * of the third. For example, "(2,40,75)" splits into "(2", "40" and "75)", giving pid 2 and
	 * the move (40,75). Returns {-1,-1} for a wrong part count, a pid that is not this player's,
	 * non-numeric values or a point outside the board.
	 */
	private int[] parseMove(String response) {
		int[] move = {0,0};
		String[] parts = response.split(",");
		if(parts.length != 3) {
			System.out.println("Didn't receive three comma-separated vals");
			return new int[] {-1, -1};
			
		} else {
			try {
				int pid = Integer.parseInt(parts[0].substring(1));
				if(pid != this.playerId) {
					System.out.println("You think your playerId is "+pid+" doesn't match "+this.playerId);
					return new int[] {-1, -1};
				} else {
					move[0] = Integer.parseInt(parts[1]);
					move[1] = Integer.parseInt(parts[2].substring(0,parts[2].length()-1));
				}
			} catch(NumberFormatException e) {
				System.out.println("NumberFormatException");
				e.printStackTrace();
				
				return new int[] {-1, -1};
			}
			if(move[0] < 0 || move[0] >= gm.dim || move[1] < 0 || move[1] >= gm.dim) {
				System.out.println("Invalid range: ("+move[0]+","+move[1]+")");
				return new int[] {-1, -1};
			}
		}
		return move;
		
	}
}
