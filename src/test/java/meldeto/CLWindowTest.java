/*
 * Runs a real CLWindow on a recording plate and closes its frame on the event thread once enough
 * frames have been shown. The plate must see init once and first, then alternating calc and
 * display. It must be released with the same setup it was initialised with, leaving that setup's
 * context released.
 */
package meldeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class CLWindowTest {
	static class RecordingPlate implements CLPlate {
		/**
		 * Synchronized because the window's loop appends while the test thread counts.
		 */
		final List<String> calls = Collections.synchronizedList(new ArrayList<>());
		final ByteBuffer pixels = ByteBuffer.allocateDirect(40 * 30 * 4);
		CLSetup initialized;
		CLSetup released;

		public void init(CLSetup s) {
			calls.add("init");
			s.initContext();
			initialized = s;
		}
		public void calc(CLSetup s) { calls.add("calc"); }
		public void display(CLSetup s) {
			calls.add("display");
			s.getCLAWTSetup().show(pixels);
		}
		public void release(CLSetup s) {
			released = s;
			s.release();
		}
		public int getWidth() { return 40; }
		public int getHeight() { return 30; }
	}

	@Test
	public void drivesThePlateAndReleasesItOnClose() throws Exception {
		RecordingPlate plate = new RecordingPlate();
		CLWindow window = new CLWindow(plate);
		window.frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		window.start(10);
		// 200 rounds of 50 ms cap the wait for three displays at ten seconds.
		for(int i = 0; i < 200 && Collections.frequency(plate.calls, "display") < 3; i++){ Thread.sleep(50); }
		EventQueue.invokeAndWait(() -> window.frame.dispatchEvent(new WindowEvent(window.frame, WindowEvent.WINDOW_CLOSING)));
		// Copied first, so appends that are still arriving cannot shift the list under the
		// assertions.
		List<String> calls = new ArrayList<>(plate.calls);
		assertEquals("init", calls.get(0));
		assertEquals(1, Collections.frequency(calls, "init"));
		assertTrue(Collections.frequency(calls, "display") >= 3);
		assertEquals(List.of("calc", "display", "calc", "display"), calls.subList(1, 5));
		assertSame(plate.initialized, plate.released);
		assertTrue(plate.released.getContext().isReleased());
	}
}
