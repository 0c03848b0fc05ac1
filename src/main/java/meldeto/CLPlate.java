package meldeto;

/**
 * Callbacks from CLWindow: init on the first paint, then calc and display on every paint, and
 * release when the window is closing; width and height fix the window size.
 */
public interface CLPlate {
	public void init(CLSetup s);
	public void calc(CLSetup s);
	public void release(CLSetup s);
	public void display(CLSetup s);
	public int getWidth();
	public int getHeight();
}
