/*
 * Opens a fixed-size, non-resizable frame whose panel drives a CLPlate: each paint hands the plate
 * a CLAWTSetupImpl carrying the current Graphics, and a shared timer triggers repaints.
 */
package meldeto;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class CLWindow extends JPanel{
	/**
	 * One timer thread is shared by every window, and its tasks queue repaint requests instead of
	 * painting directly.
	 */
	static final Timer timer = new Timer();

	JFrame frame;
	CLAWTSetupImpl clawtsetupimpl;
	CLPlate plate;
	private final int width;
	private final int height;
	private volatile boolean isinit = false;

	public CLWindow(CLPlate plate) {
		this.plate = plate;
		width = plate.getWidth();
		height = plate.getHeight();
		frame = new JFrame();
		this.setPreferredSize(new Dimension(width, height));
		frame.add(this);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The plate releases its resources before the frame's exit, once the setup exists.
		frame.addWindowListener(new WindowAdapter(){
			@Override
			public void windowClosing(WindowEvent e){
				if(isinit){ plate.release(clawtsetupimpl); }
			}
		});
		frame.setResizable(false);
		frame.pack();
		frame.setVisible(true);
	}

	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		// The setup is made on the first paint without initContext, so the plate's init must call
		// it before show can draw.
		if(!isinit){
			clawtsetupimpl = new CLAWTSetupImpl(width, height);
			plate.init(clawtsetupimpl);
			isinit = true;
		}
		clawtsetupimpl.setGraphics(g);
		plate.calc(clawtsetupimpl);
		plate.display(clawtsetupimpl);
	}
	
	public void start(){
		// A period of 33 ms gives about 30 repaints per second.
		this.timer.schedule(new CLWindowTimerTask(), 0, 33);
	}

	public void start(long period){
		this.timer.schedule(new CLWindowTimerTask(), 0, period);
	}

	private class CLWindowTimerTask extends TimerTask {
		@Override
		public void run() {
			repaint();
		}
	}

}
