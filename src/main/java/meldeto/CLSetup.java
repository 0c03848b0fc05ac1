/*
 * Defines the OpenCL helper that CLWindow hands to each CLPlate callback, covering context setup,
 * program building, creation of queues, samplers, buffers and images, and release. initContext has
 * to run before any other method, because in CLBaseSetup each of them reads the context it
 * creates.
 */
package meldeto;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLImage2d;
import com.jogamp.opencl.CLImage3d;
import com.jogamp.opencl.CLImageFormat;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLProgram;
import com.jogamp.opencl.CLSampler;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public interface CLSetup {
	/**
	 * It's free to override this method
	 * Creates CLContext and CLDevice
	 */
	public void initContext();
	
	public CLProgram createProgram(String src);
	
	/**
	 * Resolves the resource name against the implementing object's own class.
	 */
	public CLProgram createProgramFromResource(String resourceName);
	
	/**
	 * o only picks the class whose package a relative resource name is resolved against.
	 */
	public CLProgram createProgramFromResource(Object o, String resourceName);
	
	public CLCommandQueue createQueue();

	public CLCommandQueue createQueue(CLCommandQueue.Mode... modes);

	public CLSampler createSampler(CLSampler.AddressingMode addressingMode, CLSampler.FilteringMode filteringMode,
			boolean normalizedCoords) ;

	public <B extends Buffer> CLBuffer<B> createBuffer(B buffer, Mem... flags);

	public CLBuffer<?> createBuffer(int size, Mem... flags) ;

	public CLBuffer<ByteBuffer> createByteBuffer(int size, Mem... flags);

	public CLBuffer<IntBuffer> createIntBuffer(int size, Mem... flags);

	public CLBuffer<FloatBuffer> createFloatBuffer(int size, Mem... flags);

	public CLBuffer<DoubleBuffer> createDoubleBuffer(int size, Mem... flags);

	public CLBuffer<LongBuffer> createLongBuffer(int size, Mem... flags);

	public CLBuffer<ShortBuffer> createShortBuffer(int size, Mem... flags);

	public CLImage2d<?> createImage2d(int width, int height, CLImageFormat format, Mem... flags);

	public <B extends Buffer> CLImage2d<B> createImage2d(B buffer, int width, int height, CLImageFormat format,
			Mem... flags);

	public <B extends Buffer> CLImage3d<B> createImage3d(B buffer, int width, int height, int depth,
			CLImageFormat format, Mem... flags);

	public CLImage3d<?> createImage3d(int width, int height, int depth, int rowPitch, int slicePitch,
			CLImageFormat format, Mem... flags);

	public CLContext getContext();

	public void release(CLCommandQueue cq);

	public void release(CLKernel kernel);
	
	/**
	 * Releases the context itself, while queues and kernels have their own release overloads.
	 */
	public void release();
	
	/**
	 * Returns null when the implementation has no AWT display side.
	 */
	public CLAWTSetup getCLAWTSetup();
}
