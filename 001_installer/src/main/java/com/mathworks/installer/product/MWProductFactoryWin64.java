/*
 * Adds the 64-bit Windows variant for product number 93 and passes every other number to the
 * shared Windows mapping.
 */
package com.mathworks.installer.product;

final class MWProductFactoryWin64 extends MWProductFactoryWin
{
	protected MWProduct i_createProduct(int productNumber)
	{
		switch (productNumber)
		{
			case 93:
			{
				return new SimulinkVerificationAndValidationWin64();
			}
			default:
			{
				return super.i_createProduct( productNumber);
			}
		}
	}
}
