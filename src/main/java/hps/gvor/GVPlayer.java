/*
 * Base class for every player. It holds the id given at registration, the model that moves are
 * reported to, a display name, a timer of remaining seconds, and the inert flag that makes the
 * model skip the player's turns.
 */
package hps.gvor;

public abstract class GVPlayer implements GVListener,Runnable {
	int playerId;
	GVModel gm;
	String Name;
	int nextPlayer;
	double timer;
	boolean isManual = false;
	boolean inert = false;
	
	public GVPlayer(String s, GVModel gm) {
		this.gm = gm;
		this.Name = s;
	}
	public GVPlayer(GVModel gm) {
		this.gm = gm;
	}
	
	public void disqualify() {
		inert = true;
	}

	public void registerPlayer(int pId) {
		playerId = pId;
	}
	
	public String getName() {
		return Name;
	}
	
	public int getPlayerId() {
		return playerId;
	}
	
	public void setTimer(int time) {
		timer = time;
	}
	
	public abstract void makeMove();
	
}
