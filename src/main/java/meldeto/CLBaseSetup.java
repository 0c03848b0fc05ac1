/*
 * Wraps a JOCL OpenCL context built on a single device and creates programs, queues, samplers,
 * buffers and images from it. initContext must run first: it picks the device through initDevice
 * and creates the context, which every create method and release() then read. Program creation
 * builds the source at once and prints the build log when the build fails. getCLAWTSetup reaches
 * the AWT display methods when the object is a subclass such as CLAWTSetupImpl.
 */
package meldeto;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLException;
import com.jogamp.opencl.CLImage2d;
import com.jogamp.opencl.CLImage3d;
import com.jogamp.opencl.CLImageFormat;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLMemory.Mem;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;
import com.jogamp.opencl.CLSampler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;

public class CLBaseSetup implements CLSetup {

	volatile CLContext context = null;
	
	CLDevice dev = null;
	/**
	 * Package-private, so code outside the package gets a plain instance through CLSetupCreator.
	 */
	CLBaseSetup(){}

	/**
	 * Initialize CLDevice field, and if there're multiple devices or platforms available, 
	 * choose from them.
	 */
	void initDevice(){
		// Prefers a GPU, and the first platform that has any GPU wins with its highest-flops GPU,
		// even if a later platform has a faster one.
		CLPlatform[] platforms = CLPlatform.listCLPlatforms();
		/* Search GPU device in all platforms */
		for(CLPlatform f : platforms){
			dev = f.getMaxFlopsDevice(CLDevice.Type.GPU);
			if(dev != null){
				break;
			}
		}
		/* Search CPU device, if no GPU device available */
		if(dev == null){
			// Reached only when no platform offers a GPU, and the same first-match rule then
			// applies to CPUs.
			for(CLPlatform f : platforms){
				dev = f.getMaxFlopsDevice(CLDevice.Type.CPU);
				if(dev != null){
					break;
				}
			}
		}
		/* close this program, if no device available */
		if(dev == null){
			// With neither device type found, the process ends here with exit status 0, so code
			// after initDevice can rely on dev being non-null.
			System.err.println("No device");
			System.exit(0);
		}
	}

	/**
	 * 
	 * @return return Boolean that indicates CLContext is ready to be accessed
	 */
	boolean checkContextEnable(){
		// True once initContext has assigned the context, and it stays true after release()
		// because that method leaves the field set.
		if(context == null){ return false; }
		else { return true; }
	}

	@Override
	public void initContext(){
		initDevice();
		context = CLContext.create(dev);
	}

	@Override
	public CLProgram createProgram(String src) {
		// Builds immediately, and a CLInvalidBinaryException is logged and swallowed, while any
		// other exception from build reaches the caller.
		CLProgram program = context.createProgram(src);
		try {
			program.build();
		} catch (CLException.CLInvalidBinaryException e){
			System.err.print("build error");
			System.err.print(program.getBuildLog());
			e.printStackTrace();
		}
		// A failed build still returns the program, so the caller has to check isExecutable before
		// creating kernels.
		if(!program.isExecutable()){
			System.err.print(program.getBuildLog());
		}
		return program;
	}
	
	@Override
	public CLProgram createProgramFromResource(String resourceName){
		return createProgramFromResource(this,resourceName);
	}
	
	@Override
	public CLProgram createProgramFromResource(Object obj, String resourceName){
		CLProgram program = null;
		try {
			// The stream is located through obj's class, and an IOException while reading it is
			// rethrown unchecked.
			program = context.createProgram(obj.getClass().getResourceAsStream(resourceName));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		try {
			program.build();
		} catch (CLException.CLInvalidBinaryException e){
			System.err.print("build error");
			System.err.print(program.getBuildLog());
			e.printStackTrace();
		}
		if(!program.isExecutable()){
			System.err.print(program.getBuildLog());
		}
		return program;
	}

	@Override
	public CLContext getContext() {
		return context;
	}
	@Override
	public CLCommandQueue createQueue() {
		// The context holds only dev, so its max-flops device is dev and the queue runs there.
		return context.getMaxFlopsDevice().createCommandQueue();
	}
	@Override
	public CLCommandQueue createQueue(CLCommandQueue.Mode ... modes){
		return context.getMaxFlopsDevice().createCommandQueue(modes);
	}
	@Override
	public CLSampler createSampler(CLSampler.AddressingMode addressingMode,
			CLSampler.FilteringMode filteringMode, boolean normalizedCoords) {
		return context.createSampler(addressingMode, filteringMode, normalizedCoords);
	}
	@Override
	public <B extends Buffer> CLBuffer<B> createBuffer(B buffer, Mem... flags) {
		return context.createBuffer(buffer, flags);
	}
	@Override
	public CLBuffer<?> createBuffer(int size, Mem... flags) {
		return context.createBuffer(size, flags);
	}

	@Override
	public CLBuffer<ByteBuffer> createByteBuffer(int size, Mem... flags) {
		return context.createByteBuffer(size, flags);
	}
	@Override
	public CLBuffer<IntBuffer> createIntBuffer(int size, Mem... flags) {
		return context.createIntBuffer(size, flags);
	}
	@Override
	public CLBuffer<FloatBuffer> createFloatBuffer(int size, Mem... flags) {
		return context.createFloatBuffer(size, flags);
	}
	@Override
	public CLBuffer<DoubleBuffer> createDoubleBuffer(int size, Mem... flags) {
		return context.createDoubleBuffer(size, flags);
	}
	@Override
	public CLBuffer<LongBuffer> createLongBuffer(int size, 
			Mem... flags) {
		return context.createLongBuffer(size, flags);
	}
	@Override
	public CLBuffer<ShortBuffer> createShortBuffer(int size, Mem... flags) {
		return context.createShortBuffer(size, flags);
	}

	@Override
	public CLImage2d<?> createImage2d(int width, int height, CLImageFormat format,
			Mem... flags){
		return context.createImage2d(width, height, format, flags);
	}
	@Override
	public <B extends Buffer> CLImage2d<B> createImage2d(B buffer,
			int width, int height, CLImageFormat format, Mem... flags) {
		return context.createImage2d(buffer, width, height, format, flags);
	}
	@Override
	public <B extends Buffer> CLImage3d<B> createImage3d(B buffer,
			int width, int height, int depth, CLImageFormat format, Mem... flags) {
		return context.createImage3d(buffer, width, height, depth, format, flags);
	}
	/**
	 * Declared final, so subclasses cannot change how pitched 3D images are created.
	 */
	@Override
	public final CLImage3d<?> createImage3d(int width, int height, int depth,
			int rowPitch, int slicePitch, CLImageFormat format,
			Mem... flags) {
		return context.createImage3d(width, height, depth, rowPitch, slicePitch, format, flags);
	}
	@Override
	public void release(CLCommandQueue cq){
		cq.release();
	}
	@Override
	public void release(CLKernel kernel){
		kernel.release();
	}
	/**
	 * Release CLContext.
	 */
	@Override
	public void release(){
		// Throws NullPointerException if initContext never ran.
		context.release();
	}

	@Override
	public CLAWTSetup getCLAWTSetup(){
		// Returns this only for a subclass that implements CLAWTSetup, and an instance from
		// CLSetupCreator gets null.
		if(this instanceof CLAWTSetup) return (CLAWTSetup)this;
		else return null;
	}
}
