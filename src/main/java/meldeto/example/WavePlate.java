/*
 * Drives an OpenCL animation. init builds the wave kernel, a buffer of four bytes per pixel and a
 * queue. Each calc runs the kernel over every pixel with a rising frame count and reads the result
 * back blocking, so display hands finished bytes to the window. release frees the kernel and queue
 * before the setup itself.
 */
package meldeto.example;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLKernel;

import java.nio.ByteBuffer;

import meldeto.CLPlate;
import meldeto.CLSetup;
import meldeto.CLWindow;

/**
 * Example plate: the kernel in wave.cl colours every pixel from its place and a frame counter, so
 * the window shows moving bands.
 */
public class WavePlate implements CLPlate {
	static final int WIDTH = 320;
	static final int HEIGHT = 240;
	CLKernel kernel;
	CLBuffer<ByteBuffer> pixels;
	CLCommandQueue queue;
	int frame = 0;

	public static void main(String[] args) {
		new CLWindow(new WavePlate()).start();
	}

	@Override
	public void init(CLSetup s) {
		s.initContext();
		kernel = s.createProgramFromResource(this, "wave.cl").createCLKernel("wave");
		pixels = s.createByteBuffer(WIDTH * HEIGHT * 4);
		queue = s.createQueue();
	}

	@Override
	public void calc(CLSetup s) {
		// rewind restarts the argument index at zero, so the three arguments fill the same slots
		// every frame.
		kernel.rewind().putArg(pixels).putArg(WIDTH).putArg(frame++);
		queue.put2DRangeKernel(kernel, 0, 0, WIDTH, HEIGHT, 0, 0).putReadBuffer(pixels, true);
	}

	@Override
	public void display(CLSetup s) {
		s.getCLAWTSetup().show(pixels.getBuffer());
	}

	@Override
	public void release(CLSetup s) {
		s.release(kernel);
		s.release(queue);
		s.release();
	}

	@Override
	public int getWidth() {
		return WIDTH;
	}

	@Override
	public int getHeight() {
		return HEIGHT;
	}
}
