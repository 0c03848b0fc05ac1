/*
 * Gives code outside the package a plain CLBaseSetup, without AWT display.
 */
package meldeto;

public class CLSetupCreator {

	private CLSetupCreator(){}
	
	public static CLSetup createCLSetup(){
		return new CLBaseSetup();
	}

}
