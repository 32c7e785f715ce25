package com.mathworks.installer.product;

/**
 * 
 * General SimulinkProduct.java implementation class
 */
public final class Simulink extends MWProductDefault
{
	/**
	 *  public final product number for the Simulink
	 */
	public static final int PRODUCT_NUMBER = 0x02;
	
	/**
	 * Value 2 is a case label in MWProductFactoryWin and must stay unique there.
	 */
	public Simulink()
	{
		super( Simulink.PRODUCT_NUMBER );
	}
}
