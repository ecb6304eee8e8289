/*
 * Shows a Gravitational Voronoi game in a Swing window: a board image scaled from the model's
 * grid, a column of coloured player labels, and two status lines. The model drives it through the
 * listener callbacks. startGame builds the player labels, updateNextPlayer highlights whose turn
 * it is, updateBoard repaints every pixel from the ownership grid and marks the stones, moveMade
 * draws one stone, and gameOver shows the winner. When mouse input is on, a press on the board is
 * turned into grid coordinates and sent to the model as a move.
 */
package hps.gvor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

public class GVView extends JFrame implements GVListener {

	int noPlayers;
	int scores[];
	int nextPlayerId = 0;
	String nextPlayerName;

	int dim;
	Graphics g;
	BufferedImage image;
	double scale = 1;
	GVModel gm;
	boolean isMouseInput = false;
	/**
	 * Names of public static Color constants, looked up by reflection. Player label i and board
	 * value i+1 share entry i, so an eleventh player or a board value above ten throws
	 * IllegalArgumentException.
	 */
	String[] gVColors = { "RED", "YELLOW", "CYAN", "PINK", "GREEN",
			"ORANGE", "BLUE", "MAGENTA", "DARK_GRAY", "GRAY" };
	ArrayList<JLabel> playerList;
	ArrayList<String> playerNames = new ArrayList<String>();
	JLabel nextPlayerLabel, statusLabel;

	JFrame frame;
	GVBoardPanel boardPanel;
	JPanel playerPanel;
	JPanel gameStatusPanel;
	Container gameContainer;

	public GVView(int dim, GVModel gm, boolean mouse) {

		// Setting up the board parameters
		this.gm = gm;
		this.dim = dim;
		// Pixels per grid cell: a 600-pixel board over a 1000-cell model grid gives 0.6. Screen
		// coordinates are divided by it and grid coordinates are multiplied by it.
		scale = (dim / (double) gm.dim);
		isMouseInput = mouse;

		// Creating the main game window
		frame = new JFrame();

		// Creating and adding a board to the window
		boardPanel = new GVBoardPanel();
		boardPanel.setPreferredSize(new Dimension(dim, dim));
		boardPanel.addMouseListener(new MouseListener() {
			@Override
			public void mouseClicked(MouseEvent event) {
			}

			@Override
			public void mouseEntered(MouseEvent event) {
			}

			@Override
			public void mouseExited(MouseEvent event) {
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// Converts the pressed pixel to a grid cell, truncating toward zero: at scale 0.6
				// a press at (300,120) becomes (500,200).
				int xy[] = { (int) (event.getX() / scale),
						(int) (event.getY() / scale) };
				System.out.println("Mouse listener working");
				if (isMouseInput) {
					callRecordMove(xy);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
			}
		});

		// Providing the image object and graphics object of the board panel
		// to the view
		boardPanel.initBoard(dim);
		// g draws into the same image that displayUpdateBoard recolours, so stones drawn through g
		// land on the board picture.
		g = boardPanel.board.getGraphics();
		image = boardPanel.board;

		// Creating GUI objects and adding them to the window
		playerPanel = new JPanel();
		gameStatusPanel = new JPanel();
		playerList = new ArrayList<JLabel>();
		nextPlayerLabel = new JLabel();

		statusLabel = new JLabel("Waiting for players to join");

		// Directing panel to use box layout
		gameStatusPanel.setLayout(new BoxLayout(gameStatusPanel,
				BoxLayout.LINE_AXIS));
		playerPanel.setLayout(new BoxLayout(playerPanel,
				BoxLayout.PAGE_AXIS));
		gameStatusPanel.add(playerPanel);
		frame.setTitle("Gravitational Voronoi");
		gameContainer = frame.getContentPane();
		gameContainer.setLayout(new BorderLayout());
		gameContainer.add(gameStatusPanel, BorderLayout.EAST);
		gameContainer.add(nextPlayerLabel, BorderLayout.NORTH);
		gameContainer.add(boardPanel, BorderLayout.CENTER);
		gameContainer.add(statusLabel, BorderLayout.SOUTH);

		// Setting frame's default properties
		frame.setSize(800, 700);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}

	public void callRecordMove(int[] xy) {
		System.out.println("called callrecordMove");
		// Mouse moves are recorded under player id 0.
		gm.recordMove(0, xy);
	}

	@Override
	public void startGame(ArrayList<String> names, int noPlayers) {

		// Adding a coloured label for each player
		this.noPlayers = noPlayers;
		int i = 0;
		// Labels are added in the order of names. Label i is later matched with scores[i] and with
		// player id i+1 in updateNextPlayer.
		for (String s : names) {
			Color playerColor = null;
			try {
				java.lang.reflect.Field field = Color.class
						.getField(gVColors[i]);
				playerColor = (Color) field.get(null);
			} catch (Exception e) {
				throw new IllegalArgumentException("Invalid color name");
			}

			playerList.add(new JLabel(s));
			playerList.get(i).setBackground(playerColor);
			playerList.get(i).setOpaque(true);
			playerNames.add(s);
			playerPanel.add(playerList.get(i));
			i++;
		}

		// Preparing GUI to start the game
		displayStartScreen(names.get(0));
	}

	private void displayStartScreen(String nextPlayerName) {
		statusLabel.setText("Game started. Waiting for move");
		nextPlayerLabel.setText("Player " + nextPlayerName + " to move...");
	}

	@Override
	public String getName() {
		return "";
	}

	public void setNoPlayers(int noPlayers) {
		this.noPlayers = noPlayers;
	}

	@Override
	public void updateScores(int[] scores) {
		displayUpdateScores(scores);
	}

	private void displayUpdateScores(int[] scores) {
		// Only the first noPlayers labels are updated, so scores and playerList must hold at least
		// that many entries. Resetting the font to plain here also clears the bold set by
		// updateNextPlayer.
		for (int i = 0; i < noPlayers; i++) {
			playerList.get(i).setFont(new Font("Verdana", Font.PLAIN, 12));
			playerList.get(i).setText(
					playerNames.get(i) + " :   " + String.valueOf(scores[i]));
		}
	}

	@Override
	public void updateNextPlayer(int nextPlayerId, String nextPlayerName,
			int roundNo) {

		// Id 0 means there is no next player: the labels report the end, and the method returns
		// before any label is highlighted. Other ids are 1-based, so id 2 highlights
		// playerList[1].
		if (nextPlayerId == 0) {
			nextPlayerLabel.setText("No more moves");
			statusLabel.setText("Announcing winner...");
			return;
		}
		this.nextPlayerId = nextPlayerId;
		this.nextPlayerName = nextPlayerName;
		playerList.get(nextPlayerId - 1).setFont(
				new Font("Verdana", Font.BOLD, 14));
		playerList.get(nextPlayerId - 1).setBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED));

		nextPlayerLabel.setText("Round : " + roundNo + "  Next Player : "
				+ this.nextPlayerName);
		statusLabel.setText("Round :" + roundNo + " Waiting for move...");
	}

	@Override
	public void updateBoard(HashMap<Integer, ArrayList<Point>> moves,
			int[][] board) {
		displayUpdateBoard(moves, board);
	}

	private void displayUpdateBoard(HashMap<Integer, ArrayList<Point>> moves,
			int[][] board) {

		// Updating the color changes to the main board
		for (int y = 0; y < dim; y++) {
			for (int x = 0; x < dim; x++) {
				// Each pixel samples the grid cell under it, with board indexed [x][y]. At scale
				// 0.6, pixel (3,5) reads cell (5,8). Value 0 is painted white and value v is
				// painted gVColors[v-1].
				int currentBoardColor = board[(int) (x / scale)][(int) (y / scale)];
				Color color = null;
				if (currentBoardColor == 0) {
					color = Color.WHITE;
				} else if (currentBoardColor != 0) {
					try {
						java.lang.reflect.Field field = Color.class
								.getField(gVColors[currentBoardColor - 1]);
						color = (Color) field.get(null);
					} catch (Exception e) {
						throw new IllegalArgumentException(
								"Invalid color name");
					}
				} else {
					throw new IllegalStateException("Error on the board");
				}
				image.setRGB(x, y, color.getRGB());
			}
		}

		boardPanel.repaint();

		// Drawing the players' points on the board
		Iterator<ArrayList<Point>> i = moves.values().iterator();

		while (i.hasNext()) {
			ArrayList<Point> temp = i.next();
			for (Point p : temp) {
				g.setColor(Color.BLACK);
				g.fillOval((int) (p.x * scale), (int) (p.y * scale), 8, 8);
				boardPanel.repaint();
			}
		}
	}

	void displayRoundUpdates() {

	}

	@Override
	public void moveMade(int[] xy) {
		g.setColor(Color.BLACK);
		// Draws the single new stone the same way displayUpdateBoard does, without recolouring the
		// board.
		g.fillOval((int) (xy[0] * scale), (int) (xy[1] * scale), 8, 8);
		boardPanel.repaint();
		statusLabel.setText("Move made. Evaluating board...");
	}

	@Override
	public void gameOver(int winner, final String winnerName) {

		// The label change is queued on the Swing event thread, while the other callbacks change
		// components directly on the calling thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				statusLabel.setText("Game Over. Well done " + winnerName
						+ " !");
			}
		});
	}

}
