/*
 * Checks that the AWT setup returns itself as its AWT part and that show copies a direct buffer of
 * packed ARGB ints onto the graphics target.
 */
package meldeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.junit.Test;

public class CLAWTSetupImplTest {
	@Test
	public void showDrawsEveryPixelOfTheBuffer() {
		CLAWTSetupImpl s = new CLAWTSetupImpl(3, 2);
		s.initContext();
		try {
			assertSame(s, s.getCLAWTSetup());
			BufferedImage target = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
			s.setGraphics(target.createGraphics());
			ByteBuffer buffer = ByteBuffer.allocateDirect(3 * 2 * 4);
			// Pixel i is opaque and distinct: for example, i = 2 gives 0xff204060, and it is
			// expected at x = 2 % 3 = 2, y = 2 / 3 = 0.
			for(int i = 0; i < 6; i++){ buffer.putInt(0xff000000 | i * 0x102030); }
			// putInt has left the buffer read to its end.
			s.show(buffer);
			for(int i = 0; i < 6; i++){ assertEquals(0xff000000 | i * 0x102030, target.getRGB(i % 3, i / 3)); }
		} finally {
			s.release();
		}
	}
}
