package com.mathworks.installer.product;

/**
 * Provides a default implementation of MWProductFactory.
 *
 */
abstract class MWProductFactoryDefault extends MWProductFactory
{
	protected MWProduct i_createProduct(int productNumber)
	{
		// A number without its own class yields a generic product that holds that number.
		return new MWProductDefault(productNumber);
	}
}
