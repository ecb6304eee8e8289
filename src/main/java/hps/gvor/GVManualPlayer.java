/*
 * A human player whose listener callbacks all do nothing. When mouse input is selected, makeMove
 * returns at once without recording anything. Otherwise it keeps reading "x,y" lines from standard
 * input until both values parse as integers inside the board, then reports the move to the model
 * under this player's id.
 */
package hps.gvor;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class GVManualPlayer extends GVPlayer {

	boolean isMouse;
	
	public GVManualPlayer(String name, GVModel gm, boolean isMouse) {
		super(name, gm);
		isManual = true;
		this.isMouse = isMouse;
	}

	@Override
	public void startGame(ArrayList<String> names, int noPlayers) {
		return;
	}
	
	@Override
	public void updateScores(int[] scores) {
		return;
	}
	
	@Override
	public void updateBoard(HashMap<Integer, ArrayList<Point>> moves, int[][] board) {
		return;
	}

	@Override
	public void updateNextPlayer(int nextPlayer, String nextName, int roundNo) {

	}

	@Override
	public void moveMade(int[] move) {
		return;
	}

	@Override
	public void gameOver(int winner, String winnerName) {
		return;
	}

	@Override
	public void run() {
		return;
	}

	@Override
	public void makeMove() {

		// With mouse input selected, no move is read or recorded here.
		if(isMouse)
			return;
		
		boolean gotmove = false;
		int[] move = new int[2];
		move[0] = move[1] = 0;
		while(!gotmove) {
			System.out.println(Name+" give your move: x,y");
			String[] tokens = new String[2];
			BufferedReader bfr = new BufferedReader(new InputStreamReader(System.in));
			try {
				// A line with no comma yields a single token, so tokens[1] throws
				// ArrayIndexOutOfBoundsException and the prompt repeats. For example, "3,7" gives
				// the move (3,7).
				tokens = bfr.readLine().split(",");
				move[0] = Integer.parseInt(tokens[0]);
				move[1] = Integer.parseInt(tokens[1]);
				// Both coordinates must lie in [0, dim); for dim 1000, "1000,5" is rejected and
				// the player is asked again.
				if(move[0] >= 0 && move[0] < gm.dim && move[1] >= 0 && move[1] < gm.dim)
					gotmove = true;
				else
					System.out.println("Check your input range.");
				
			} catch (IOException e) {
				System.out.println("IOException, Try again.");
			} catch (NumberFormatException e) {
				System.out.println("Cant parse to int, Try again.");
			} catch (ArrayIndexOutOfBoundsException e) {
				System.out.println("Not enough args, Try again.");
			}
		}
		
		// The move is passed on without checking whether the point is already occupied; recordMove
		// does that check.
		gm.recordMove(playerId, move);
	}
}
