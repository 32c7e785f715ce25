package com.mathworks.installer.product;

/**
 * 
 * General SymbolicMathToolboxProduct.java implementation class
 */
public final class SymbolicMathToolbox extends MWProductDefault
{
	/**
	 *  public final product number for the SymbolicMathToolbox
	 */
	public static final int PRODUCT_NUMBER = 0x0f;
	
	/**
	 * Value 0x0f (15) is a case label in MWProductFactoryWin and must stay unique there.
	 */
	public SymbolicMathToolbox()
	{
		super( SymbolicMathToolbox.PRODUCT_NUMBER );
	}
}
