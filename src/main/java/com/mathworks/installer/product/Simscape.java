package com.mathworks.installer.product;

/**
 * 
 * General SimscapeProduct.java implementation class
 */
public final class Simscape extends MWProductDefault
{
	/**
	 *  public final product number for the Simscape
	 */
	public static final int PRODUCT_NUMBER = 0x68;
	
	/**
	 * Value 0x68 (104) is a case label in MWProductFactoryWin and must stay unique there.
	 */
	public Simscape()
	{
		super( Simscape.PRODUCT_NUMBER );
	}
}
