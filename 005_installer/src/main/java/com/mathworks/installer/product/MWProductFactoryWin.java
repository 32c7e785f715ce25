package com.mathworks.installer.product;

/**
 *  Class used as Interface for ensuring implementation of common
 *  Factory methods between concrete MWProductFactory objects
 */
abstract class MWProductFactoryWin extends MWProductFactoryDefault
{
    /**
     *  Method used to create a specific product Instance
     *
     *  @param prodno - a specific product number, that uniquely identifies
     *                  a product instance to create
     *
     *  @return the product instance for the product number
     */
    @Override
    protected MWProduct i_createProduct( int prodno )
    {
        // Case labels must be distinct constants. A new PRODUCT_NUMBER equal to one of the
        // literals here stops compilation. Numbers not listed fall through to
        // MWProductFactoryDefault.
        switch ( prodno )
            {
                case 0:
                    return new LicenseManager();

                case 1:
                    return new MATLAB();

                case Simulink.PRODUCT_NUMBER:
                    return new Simulink();

                case 94:
                    return new MATLABDistributedComputingEngine();

                case 73:
                    return new CodeComposerStudio();

                case 80:
                    return new DistributedComputingToolbox();

                case XPCTarget.PRODUCT_NUMBER:
                    return new XPCTarget();

                case 67:
                    return new ExcelBuilder();

                case 106:
                    return new DotNetBuilder();

                case 47:
                    return new DataAcquisitionToolbox();

                case Simscape.PRODUCT_NUMBER:
                    return new Simscape();

                case ModelBasedCalibrationToolbox.PRODUCT_NUMBER:
                    return new ModelBasedCalibrationToolbox();

                case SymbolicMathToolbox.PRODUCT_NUMBER:
                    return new SymbolicMathToolbox();

                case 46:
                    return new GaugesBlockset();
            }
        return super.i_createProduct( prodno );
    }
}
