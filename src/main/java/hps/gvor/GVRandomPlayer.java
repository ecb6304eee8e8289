/*
 * Computer player that ignores game updates except for storing the next player's id. When asked to
 * move, it waits 100 ms and then submits a uniformly random cell with each coordinate in [0, dim).
 */
package hps.gvor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GVRandomPlayer extends GVPlayer {

	ArrayList<Point> pointsTaken;
	Random rndm;

	public GVRandomPlayer(String s, GVModel gm) {
		super(s, gm);
		pointsTaken = new ArrayList<Point>();
		rndm = new Random();
	}

	@Override
	public void startGame(ArrayList<String> names, int noPlayers) {
		return;
	}

	@Override
	public void makeMove() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		int[] move = new int[2];
		move[0] = rndm.nextInt(gm.dim);
		move[1] = rndm.nextInt(gm.dim);
		// The random point may already be occupied; in that case the model's validity check makes
		// this player inert.
		gm.recordMove(playerId, move);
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
		this.nextPlayer = nextPlayer;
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
}
