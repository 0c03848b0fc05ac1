package meldeto;

import java.awt.Graphics;
import java.nio.ByteBuffer;

/**
 * Rendering variant of CLSetup: show copies ARGB pixel data into an image and draws it with the
 * graphics set last.
 */
public interface CLAWTSetup extends CLSetup {
	/**
	 * pixel data is copied from buffer to image, which is then rendered by g.
	 *  
	 * @param buffer pixel data to be rendered. It's assumed to be ARGB format
	 */
	public void show(ByteBuffer buffer);
	
	/**
	 * 
	 * @return graphics which renders the image
	 */
	public Graphics getGraphics();
	
	/**
	 * 
	 * @param g is a graphics, with which image is rendered. Typically, it's graphics object in paintComponent method
	 */
	public void setGraphics(Graphics g);
}
