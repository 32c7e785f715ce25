/*
 * Product number 15: the constructor replaces the base feature name with a fixed name, and the
 * overwrite check accepts every target.
 */
package com.mathworks.installer.product;

public final class SymbolicMath extends MWProductDefault
{
	private static final String FLEX_NAME = "Symbolic_Toolbox";
	public static final int PRODUCT_NUMBER = 15;

	/**
	 * Constructor.
	 */
	SymbolicMath()
	{
		super( PRODUCT_NUMBER);
		// update the flex name to "Symbolic_Toolbox" for the compass products
		 final boolean isCompassProduct = true;
		setFlexNetFeatureName( isCompassProduct? SymbolicMath.FLEX_NAME: super.getFlexNetFeatureName());
	}

	/* (non-Javadoc)
	 * @see com.mathworks.installer.product.MWProductDefault#checkOverwrite(java.lang.String)
	 */
	public boolean checkOverwrite(String target)
	{
		// The flag is a constant true, so this returns true for every target without reaching the
		// base check.
		final boolean isCompassProduct = true;
		if ( isCompassProduct)
		{
			return true;
		}
		return super.checkOverwrite( target);
	}
}
