/*
 * Inherits all behaviour from DistributedComputingToolbox; only its serialization id differs.
 */
package com.mathworks.installer.product;

/**
 * Win32SpecificProduct
 */
public final class DistributedComputingToolboxWin32 extends DistributedComputingToolbox {
	private static final long serialVersionUID = 1L;
}
