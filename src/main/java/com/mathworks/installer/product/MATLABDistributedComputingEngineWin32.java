/*
 * Inherits all behaviour from MATLABDistributedComputingEngine; only its serialization id differs.
 */
package com.mathworks.installer.product;

/**
 * Win32SpecificProduct
 */
public final class MATLABDistributedComputingEngineWin32 extends MATLABDistributedComputingEngine {
	private static final long serialVersionUID = 1L;
}
