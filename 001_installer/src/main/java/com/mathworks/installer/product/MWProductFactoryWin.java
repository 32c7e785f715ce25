/*
 * Maps the product numbers shared by both Windows factories to dedicated product subclasses: 0, 1,
 * 15, 16, 46, 47, 56, 67, 68, 73, 80, 94 and 106 each get their own class. Any other number falls
 * through to the default factory, which builds a plain default product for it.
 */
package com.mathworks.installer.product;

abstract class MWProductFactoryWin extends MWProductFactoryDefault
{
	protected MWProduct i_createProduct(int productNumber)
	{
		switch (productNumber)
		{
			case 0:
			{
				return new LicenseManager();
			}
            case 1:
            {
                return new MATLAB();
            }
			case 15:
			{
				return new SymbolicMath();
			}
            case 16:
            {
                return new ExtendedSymbolicMath();
            }

			case 46:
			{
				return new GaugesBlockset();
			}
			case 47:
			{
				return new DataAcquisitionToolbox();
			}
			case 56:
			{
				return new XPCTarget();
			}
			case 67:
			{
				return new ExcelBuilder();
			}
			case 68:
			{
				return new ModelBasedCalibrationToolbox();
			}
			case 73:
			{
				return new CodeComposerStudio();
			}

			case 80:
			{
				return new DistributedComputingToolbox();
			}

			case 94:
			{
				return new MATLABDistributedComputingEngine();
			}
			case 106:
		  {
		        return new DotNetBuilder();
		  }
		  default:
			{
				return super.i_createProduct( productNumber);
			}
		}
	}
}
