/*
 * Callbacks the game model fires on every listener: game start, score and board refreshes, whose
 * turn it is, each accepted move, and the winner at the end.
 */
package hps.gvor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

public interface GVListener {
	public String getName();
	public void startGame(ArrayList<String> names, int noPlayers);
	public void updateScores(int[] scores);
	public void updateBoard(HashMap<Integer, ArrayList<Point>> moves, int[][] board);
	public void updateNextPlayer(int nextPlayer, String nextName, int roundNo);
	public void moveMade(int[] move);
	void gameOver(int winner, String name);
}
