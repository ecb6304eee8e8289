/*
 * Runs a turn-based stone-placing game on a dim by dim grid. addListeners creates a view followed
 * by random, remote and manual players, and registerPlayers turns listeners 1..noPlayers into
 * players with ids 1..noPlayers. Play is one nested call chain: startGame asks player 1 to move,
 * and each player calls recordMove or recordEmptyMove. Those call playThisRound, which picks the
 * next non-inert player and calls its makeMove. After each accepted move every cell goes to the
 * player with the strictly largest summed inverse-square pull, and scores count the cells each
 * player owns. The game ends once N*noPlayers moves have been counted or when no player is left
 * active.
 */
package hps.gvor;

import java.awt.Point;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GVModel {
	/**
	 * Total time in seconds that each remote player starts with; the time taken by each of its
	 * valid moves is subtracted from it.
	 */
	final double MAXTIME = 120.0;
	/**
	 * Relative tolerance used by epscompare, so two pull totals that differ only by rounding count
	 * as a tie.
	 */
	final double EPS = 1e-12;
	final int PORT;

	ServerSocket server;
	/**
	 * Stones per player; the game stops once moveno reaches N*noPlayers.
	 */
	int N;
	int dim = 1000;
	int roundNo = 0;
	int maxPlayers = 10;
	boolean gameOver = false;
	boolean mouseInput = false;

	ArrayList<GVListener> listeners;
	ArrayList<GVPlayer> players;
	ArrayList<GVManualPlayer> mplayers;
	ArrayList<String> playerNames;
	int noPlayers, remotePlayers, manualPlayers, nextPlayerId;
	String nextPlayerName;

	/**
	 * board[x][y] holds the owning player id (1..noPlayers), or 0 when the top pulls tie.
	 */
	int[][] board;
	/**
	 * Indexed by player id minus one.
	 */
	int[] scores;
	/**
	 * Counts every recordMove call made before game over, including moves that are rejected as
	 * invalid.
	 */
	int moveno = 0;
	/**
	 * Keyed by player id 1..noPlayers; registerPlayers creates an empty list for each id.
	 */
	HashMap<Integer, ArrayList<Point>> moves;

	public GVModel(int port, int N, int noP, int remoteP, int manualP) {

		listeners = new ArrayList<GVListener>();
		players = new ArrayList<GVPlayer>();
		mplayers = new ArrayList<GVManualPlayer>();
		playerNames = new ArrayList<String>();
		moves = new HashMap<Integer, ArrayList<Point>>();

		PORT = port;
		this.N = N;
		noPlayers = noP;
		remotePlayers = remoteP;
		manualPlayers = manualP;
		System.out.println(String.format("Initalized game with %d stones pp, %d total players, %d remote players, %d manual players", N, noPlayers, remotePlayers, manualPlayers));
	}

	void addListeners() {
		// adds the listeners that that will handle and fire required events
		int randP = noPlayers - remotePlayers - manualPlayers;

		// The view is always listeners index 0, which is why registerPlayers starts reading
		// players at index 1.
		GVView gv = new GVView(600, this, mouseInput);
		listeners.add(gv);

		int c = 0;
		for(int i=0; i<randP; i++) {
			c++;
			GVRandomPlayer pl = new GVRandomPlayer(String.format("Random %d", c), this);
			listeners.add(pl);
		}

		if(remotePlayers != 0) {
			try {
				server = new ServerSocket(PORT);
				System.out.println("Opened serverSocket");
			} catch (IOException e) {
				System.out.println("Could not create new serversocket on port "+PORT);
				e.printStackTrace();
				System.exit(-1);
			}
			Socket threadSocket = null;

			// accept blocks until each remote client connects. Constructing GVRemotePlayer then
			// performs the team-name exchange before the next client is accepted.
			for(int i=0; i<remotePlayers; i++) {

				try {
					System.out.println("Listening on port "+PORT);
					threadSocket = server.accept();
				} catch (IOException e) {
					System.out.println("Could not accept incoming connection on port "+PORT);
					e.printStackTrace();
					System.exit(-1);
				}
				c++;
				GVRemotePlayer newplayer = new GVRemotePlayer(threadSocket, this);
				listeners.add(newplayer);
			}

		}

		for(int i=0; i<manualPlayers; i++) {
			GVManualPlayer newm = new GVManualPlayer(String.format("Manual%d", i+1), this, mouseInput);
			listeners.add(newm);
		}
	}

	void registerPlayers() {

		if(noPlayers > maxPlayers)
			throw new IllegalStateException("Sorry, only ten players allowed");

		// Listener i becomes player id i and sits at players.get(i-1), so players, playerNames and
		// scores are all indexed by id minus one.
		for(int i=1;i<=noPlayers;i++) {
			if (listeners.get(i) == null)
				throw new IllegalStateException("Not enough players registered!");
			GVPlayer p = (GVPlayer) listeners.get(i);
			players.add(p);
			p.registerPlayer(i);
			playerNames.add(p.getName());
			moves.put(i, new ArrayList<Point>());
		}
		System.out.println("Registered players:");
		for (int i=0; i<players.size();i++)
			System.out.println(String.format("pid=%d, name=%s", players.get(i).getPlayerId(), players.get(i).getName()));
	}

	void initBoard() {
		board = new int[dim][dim];
		scores = new int[noPlayers]; 
	}

	void startGame() {
		initBoard();
		// Player 1 moves first, and roundNo becomes 1.
		nextPlayerId = 1;
		roundNo++;
		nextPlayerName = playerNames.get(0);
		for (GVListener n : listeners) 
			n.startGame(playerNames, noPlayers);        

		updateGameBoard();    

		// This starts the nested move chain; the method does not return until the game is over.
		players.get(0).makeMove();
	}

	// methods that will be called by players 

	void recordEmptyMove(int playerId) {
		// Passes the turn without placing a stone and without increasing moveno.
		playThisRound();
	}

	void recordMove(int playerId, int[] move) {
		System.out.println(String.format("Player %d Called record move (%d,%d)", playerId, move[0], move[1]));
		if(gameOver)
			return;
		// moveno is increased before validation, so a rejected move still counts toward the
		// N*noPlayers limit.
		moveno++;
		Point pt = new Point(move[0], move[1]);

		// A point outside the grid or already taken by any player makes the caller inert.
		if (!checkValidMove(pt)) {
			System.out.println("No stacking allowed. Player disqualified");
			players.get(playerId-1).disqualify();
			playThisRound();
		}

		// The move takes effect only if it comes from the player whose turn it is, or carries id 0
		// while the current player is manual.
		if((playerId == 0 && players.get(nextPlayerId-1).isManual) || playerId == nextPlayerId) {

			// it's that player's turn
			// change the board and do things

			for (GVListener n: listeners) {
				n.moveMade(move);
			}
			moves.get(nextPlayerId).add(pt);
			// The whole board is rescored on every move. With dim 1000 and 10 stones placed, that
			// is about 10 million pull evaluations.
			evaluateBoard(moves, board);
			playThisRound();
		}
	}

	/**
	 * A move is valid if it lies inside the grid and matches no stone already held by any player,
	 * found by a linear scan over all moves.
	 */
	boolean checkValidMove(Point pt) {
		if(pt == null) return false;
		if(pt.x < 0 || pt.x >= dim || pt.y < 0 || pt.y >= dim) return false;

		for(Map.Entry<Integer, ArrayList<Point>> mentry : moves.entrySet()) {
			ArrayList<Point> pts = mentry.getValue();
			for (Point pt1: pts) {
				if (pt1.equals(pt))
					return false;
			}

		}
		return true;
	}

	/**
	 * Advances the turn circularly and skips inert players by recursion. For example, with 3
	 * players and prevPlayer 3, the turn wraps to 1 and roundNo increases; if player 1 is inert,
	 * it moves on to 2.
	 */
	void setNextPlayer(int prevPlayer) {
		prevPlayer++;
		if(prevPlayer > noPlayers) {
			prevPlayer = 1;
			roundNo++;
		}

		if (players.get(prevPlayer-1).inert) {
			setNextPlayer(prevPlayer);
		} else {
			nextPlayerId = prevPlayer;
			nextPlayerName = playerNames.get(nextPlayerId-1);
		}
	}

	void playThisRound() {
		//call this after player has moved.
		if(moveno < N*noPlayers && players.stream().anyMatch(p -> !p.inert)) {
			setNextPlayer(nextPlayerId);
			updateGameBoard();

			// Each turn nests another makeMove call inside the current one.
			players.get(nextPlayerId-1).makeMove();
		} else {
			gameOver();
		}
	}

	void gameOver() {
		// notify listeners of the winner and close the server.

		gameOver = true;
		// nextPlayerId 0 tells listeners that nobody moves next; remote players are sent "0,0.0".
		nextPlayerId = 0;
		nextPlayerName = "";
		updateGameBoard();

		// winnerID is zero-based. Because the comparison is strictly greater, a tied top score
		// goes to the lowest id.
		int winnerID = 0;
		for(int i=1;i<noPlayers;i++)
			if(scores[i] > scores[winnerID])
				winnerID = i;

		for(GVListener n : listeners) {
			n.gameOver(winnerID+1, playerNames.get(winnerID));
		}
		if(remotePlayers != 0) {
			System.out.println("Closing sockets");
			this.close();
		}
	}

	/**
	 * Recomputes scores from scratch. For each cell, every player's pulls from all their stones
	 * are summed. A strictly larger total becomes the new maximum and clears any tie, while a
	 * total equal within EPS to the current maximum marks a tie, so that cell belongs to nobody.
	 */
	void evaluateBoard(HashMap<Integer, ArrayList<Point>> moves, int[][] board) {
		// evaluate the final board move
		// give score to each block

		for(int i=0;i<noPlayers;i++)
			scores[i] = 0;
		double[] pulls = new double[players.size()];
		double maxPull = 0.0, temp;
		int maxPullId = 0, id = 0, ties = 0;
		for(int i=0; i<dim; i++) {
			for(int j=0; j<dim; j++) {
				// -1 is below any possible total, so the first player checked always becomes the
				// initial maximum, even a player with no stones and a total of 0.
				maxPull = -1.0; maxPullId = -1; ties = 0;

				for(Map.Entry<Integer, ArrayList<Point>> m : moves.entrySet()) {

					// id is 0-(noPlayers-1)
					id = m.getKey() - 1;
					ArrayList<Point> pts = m.getValue();

					temp = 0.0;
					for(Point pt: pts)
						temp += getPull(i, j, pt.x, pt.y);

					pulls[id] = temp;

					switch(epscompare(temp, maxPull)) {
					case 1:
						// new highest pull, any earlier tie is over
						maxPull = temp;
						maxPullId = id;
						ties = 0;
						break;
					case -1:
						// keep going
						break;
					case 0:
						// its a tie
						ties = 1;
						break;
					}
				}

				// the highest pullId would own it
				// in case of ties, noone wins it
				if(ties != 0) {
					board[i][j] = 0;
				}
				else {
					board[i][j] = maxPullId+1;
					scores[maxPullId]++;
				}

			}
		}
	}

	/**
	 * Returns 1 if a exceeds b by at least EPS*min(a,b), 0 if they differ by less than
	 * EPS*max(a,b), and -1 otherwise. For example, a=0.5 and b=0.25 gives 1.
	 */
	int epscompare(double a, double b) {
		if(a-b >= EPS*Math.min(a,b))
			return 1;
		else if(Math.abs(a-b) < EPS*Math.max(a,b))
			return 0;
		else
			return -1;

	}

	double getPull(int x, int y, int moveX, int moveY) {
		// Inverse squared distance. A stone at (3,4) pulls cell (0,0) with 1/25 = 0.04. On the
		// stone's own cell the double division by 0 gives Infinity, so every stone owns its own
		// cell.
		return 1.0/Math.abs((x-moveX)*(x-moveX)+(y-moveY)*(y-moveY));
	}

	// method to update board information and call remote updateNextPlayer

	void updateGameBoard() {
		// For each listener, the board and scores are set before updateNextPlayer, because remote
		// players send their whole update message from inside updateNextPlayer.
		for(GVListener n : listeners) {
			n.updateBoard(moves, board);
			n.updateScores(scores);
			n.updateNextPlayer(nextPlayerId, nextPlayerName, roundNo);
		}
	}

	/**
	 * Called from gameOver only when there are remote players, which is the case in which
	 * addListeners opened the server socket.
	 */
	public void close() {
		try {
			if(!server.isClosed()) {
				server.close();
				System.out.println("Closing server");
			}
		} catch (IOException e) {
			System.out.println("Error in closing server");
			e.printStackTrace();
		}
	}


	/**
	 * @param args
	 * Initialize the program according to command line arguments
	 */
	public static void main(String[] args) {
		// Defaults used when arguments are omitted; arguments are read in the order port, N,
		// noPlayers, remotePlayers, manualPlayers.
		int PORT 	= 4567;
		int N 		= 5;
		int DIM 	= 1000;
		int noPlayers = 2;
		int remotePlayers = 2;
		int manualPlayers = 0;

		if (args.length >= 1)
			PORT = Integer.parseInt(args[0]);
		if (args.length >= 2)
			N = Integer.parseInt(args[1]);
		if (args.length >= 3)
			noPlayers = Integer.parseInt(args[2]);
		if (args.length >= 4)
			remotePlayers = Integer.parseInt(args[3]);
		if (args.length >= 5)
			manualPlayers = Integer.parseInt(args[4]);

		GVModel gv = new GVModel(PORT, N, noPlayers, remotePlayers, manualPlayers);
		gv.mouseInput = false;
		// The player counts are checked before any socket is opened or any listener is created.
		if(remotePlayers+manualPlayers > noPlayers )
			throw new IllegalArgumentException("Error : Total no of players cannot match number of remote and manual players");

		gv.addListeners();
		gv.registerPlayers();
		System.out.println("Lets start the game");
		gv.startGame();
	}
}
