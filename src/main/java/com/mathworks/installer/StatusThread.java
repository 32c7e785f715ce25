package com.mathworks.installer;

/**
 * Base thread class with shared result codes.
 **/
public abstract class StatusThread extends Thread {
	/** Result code */
	public static final int FAIL = 0;

	/** Result code */
	public static final int RETRY = 1;

	/** Result code */
	public static final int SUCCESS = 2;

	/**
	 * Result codes 0, 1 and 2 are distinct and shared by subclasses.
	 */
	protected StatusThread() {
	}
}
