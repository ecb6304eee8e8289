/*
 * Swing panel that holds a dim by dim ARGB image and a matching pixel array, and paints the image
 * at its top-left corner once initBoard has created it.
 */
package hps.gvor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class GVBoardPanel extends JPanel {
	int[] pixels;
	int dim;
	BufferedImage board;
	
	void initBoard(int dim) {
		this.dim = dim;
		pixels = new int[dim*dim];
		board = new BufferedImage(dim, dim, BufferedImage.TYPE_INT_ARGB);

		board.getGraphics();
	}
	
	public void paintComponent(Graphics gfx) {
		super.paintComponent(gfx);
		if(board != null)
			gfx.drawImage(board, 0, 0, this);
	}
}
