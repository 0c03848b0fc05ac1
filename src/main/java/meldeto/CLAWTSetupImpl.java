package meldeto;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * The image exists only after initContext, and show also needs setGraphics first; with 640x480 the
 * buffer must hold 307200 ints (1228800 bytes), or the copy throws BufferUnderflowException.
 */
public class CLAWTSetupImpl extends CLBaseSetup implements CLAWTSetup {
	final int width;
	final int height;
	protected BufferedImage image;
	protected Graphics graphics;

	public CLAWTSetupImpl(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void initContext(){
		super.initContext();
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	@Override
	public void setGraphics(Graphics g) {
		this.graphics = g;
	}

	@Override
	public Graphics getGraphics() {
		return this.graphics;
	}

	@Override
	public void show(ByteBuffer buffer) {
		// Reading starts from position 0, so a buffer already read to its end still yields every
		// pixel.
		buffer.rewind();
		/** executing asIntBuffer is the simplest way to treat ByteBuffer data as int(ARGB pixel data) */
		IntBuffer pixeldata = buffer.asIntBuffer();
		// pixel data is copied into the image's backing array
		pixeldata.get(((DataBufferInt)image.getRaster().getDataBuffer()).getData());
		graphics.drawImage(image, 0, 0, null);
	}

	@Override
	public CLAWTSetup getCLAWTSetup() {
		return this;
	}
}
