/*
 * Exercises a setup from CLSetupCreator against a real OpenCL platform. Each test gets a fresh
 * setup with its context initialised, and tearDown releases it only if the test has not already
 * done so. The tests cover running a kernel on the single CPU device, and building programs from
 * source and from class-relative resources, including both kinds of failure. They also create
 * images, samplers and profiling queues, then release them singly and as a whole.
 */
package meldeto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLImage2d;
import com.jogamp.opencl.CLImageFormat;
import com.jogamp.opencl.CLImageFormat.ChannelOrder;
import com.jogamp.opencl.CLImageFormat.ChannelType;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;
import com.jogamp.opencl.CLSampler;
import com.jogamp.opencl.CLSampler.AddressingMode;
import com.jogamp.opencl.CLSampler.FilteringMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.IntBuffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import meldeto.example.WavePlate;

public class CLBaseSetupTest {
	CLSetup s;

	/**
	 * Empty class whose bytecode is defined again under a custom loader, so an owner object's
	 * loader controls resource lookup.
	 */
	public static class Owner {}

	@Before
	public void setUp() {
		s = CLSetupCreator.createCLSetup();
		s.initContext();
	}

	@After
	public void tearDown() {
		if(!s.getContext().isReleased()){ s.release(); }
	}

	@Test
	public void runsKernelOnTheChosenCPU() {
		// A plain setup has no AWT part.
		assertNull(s.getCLAWTSetup());
		CLDevice[] devices = s.getContext().getDevices();
		assertEquals(1, devices.length);
		assertEquals(CLDevice.Type.CPU, devices[0].getType());
		CLProgram program = s.createProgram(
				"kernel void square(global const int *a, global int *b) { int i = get_global_id(0); b[i] = a[i] * a[i] + i; }");
		CLBuffer<IntBuffer> a = s.createIntBuffer(64, Mem.READ_ONLY);
		CLBuffer<IntBuffer> b = s.createIntBuffer(64, Mem.WRITE_ONLY);
		// Input 3i - 50 gives the kernel result a*a + i: for example, i = 20 gives 10 * 10 + 20 =
		// 120, and i = 0 gives 2500.
		for(int i = 0; i < 64; i++){ a.getBuffer().put(i, 3 * i - 50); }
		// Only the final read blocks, so b is complete before the assertions run.
		s.createQueue().putWriteBuffer(a, false)
				.put1DRangeKernel(program.createCLKernel("square").putArgs(a, b), 0, 64, 0)
				.putReadBuffer(b, true);
		for(int i = 0; i < 64; i++){ assertEquals((3 * i - 50) * (3 * i - 50) + i, b.getBuffer().get(i)); }
	}

	@Test
	public void buildsProgramsFromResourcesAndReportsBrokenSource() throws Exception {
		// twice.cl lies beside the setup's class in meldeto, wave.cl beside WavePlate in meldeto.example.
		CLProgram own = s.createProgramFromResource("twice.cl");
		assertTrue(own.isExecutable());
		CLBuffer<IntBuffer> a = s.createIntBuffer(4);
		a.getBuffer().put(new int[]{1, -2, 3, 40}).rewind();
		s.createQueue().putWriteBuffer(a, false).put1DRangeKernel(own.createCLKernel("twice").putArg(a), 0, 4, 0)
				.putReadBuffer(a, true);
		// The fourth input, 40, is expected back as 80.
		assertEquals(80, a.getBuffer().get(3));
		assertTrue(s.createProgramFromResource(new WavePlate(), "wave.cl").isExecutable());
		// Invalid source fails as a CLException at build time rather than yielding a
		// non-executable program.
		assertThrows(CLException.class, () -> s.createProgram("kernel void broken(global int *a) { a[0] = ; }"));
		// Owner defined again by a loader whose resource streams fail to read.
		byte[] bytes = getClass().getResourceAsStream("CLBaseSetupTest$Owner.class").readAllBytes();
		// Lookups through this loader return a stream that opens fine but throws on its first
		// read.
		Object owner = new ClassLoader() {
			@Override
			public InputStream getResourceAsStream(String name) {
				return new InputStream() {
					@Override
					public int read() throws IOException { throw new IOException("unreadable"); }
				};
			}
			// With a null name, defineClass takes the name from the bytes, so the class is Owner
			// but belongs to this loader.
			Class<?> define() { return defineClass(null, bytes, 0, bytes.length); }
		}.define().getConstructor().newInstance();
		UncheckedIOException e = assertThrows(UncheckedIOException.class, () -> s.createProgramFromResource(owner, "twice.cl"));
		assertEquals("unreadable", e.getCause().getMessage());
	}

	@Test
	public void makesImagesSamplersQueuesAndReleasesThem() {
		// This is a 3 by 2 single-channel image whose rows, 7 8 9 and 10 11 12, are copied from
		// the host ints at creation.
		CLImage2d<IntBuffer> image = s.createImage2d(Buffers.newDirectIntBuffer(new int[]{7, 8, 9, 10, 11, 12}), 3, 2,
				new CLImageFormat(ChannelOrder.R, ChannelType.UNSIGNED_INT32), Mem.READ_ONLY, Mem.COPY_BUFFER);
		CLBuffer<IntBuffer> out = s.createIntBuffer(6, Mem.WRITE_ONLY);
		// Each item reads column 2 - x of its own row, mirroring it: out[0] gets pixel (2, 0) = 9,
		// and out[3] gets (2, 1) = 12.
		CLKernel kernel = s.createProgram("const sampler_t smp = CLK_NORMALIZED_COORDS_FALSE | CLK_ADDRESS_CLAMP_TO_EDGE | CLK_FILTER_NEAREST;"
				+ "kernel void flip(read_only image2d_t img, global int *out) { int x = get_global_id(0), y = get_global_id(1);"
				+ " out[y * 3 + x] = read_imageui(img, smp, (int2)(2 - x, y)).x; }").createCLKernel("flip");
		CLCommandQueue queue = s.createQueue(CLCommandQueue.Mode.PROFILING_MODE);
		assertTrue(queue.isProfilingEnabled());
		queue.put2DRangeKernel(kernel.putArgs(image, out), 0, 0, 3, 2, 0, 0).putReadBuffer(out, true);
		int[] flipped = new int[6];
		out.getBuffer().get(flipped);
		assertArrayEquals(new int[]{9, 8, 7, 12, 11, 10}, flipped);
		CLSampler sampler = s.createSampler(AddressingMode.CLAMP_TO_EDGE, FilteringMode.LINEAR, true);
		assertEquals(AddressingMode.CLAMP_TO_EDGE, sampler.getAddressingMode());
		assertEquals(FilteringMode.LINEAR, sampler.getFilteringMode());
		assertTrue(sampler.hasNormalizedCoords());
		// Releasing the kernel and queue one by one leaves the context open until the final
		// release.
		s.release(kernel);
		s.release(queue);
		assertTrue(kernel.isReleased());
		assertTrue(queue.isReleased());
		s.release();
		assertTrue(s.getContext().isReleased());
	}
}
