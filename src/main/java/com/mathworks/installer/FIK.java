/*
 * Holds the flags, passcode version and product numbers tied to one key string. decodeFik passes
 * the string, this object and a 250-slot array to mwinstall.DecipherFIK, then rebuilds the product
 * list from the array through addProduct. An empty string returns -1 and leaves the list
 * untouched. A Throwable from the call also gives -1, but the list is still rebuilt from whatever
 * the array holds.
 */
package com.mathworks.installer;

import java.util.ArrayList;
import java.util.List;

public final class FIK {

	private static final int NR_CODES = 250;

	private boolean demo;
	private boolean network;
	private boolean student;
	private String theFikStr = "";
	private int passcodever = 1;

	private List<Integer> prodArray = new ArrayList<Integer>();

	public FIK() {
	}

	public FIK(String fikString) {
		theFikStr = fikString;
	}

	public boolean isDemo() {
		return demo;
	}

	public void setDemo(boolean demo) {
		this.demo = demo;
	}

	public boolean isNetwork() {
		return network;
	}

	public void setNetwork(boolean network) {
		this.network = network;
	}

	public boolean isStudent() {
		return student;
	}

	public void setStudent(boolean student) {
		this.student = student;
	}

	public int getPasscodever() {
		return passcodever;
	}

	public void setPasscodever(int passcodever) {
		this.passcodever = passcodever;
	}

	/**
	 * Returns the live list. decodeFik replaces it, so a reference taken earlier no longer
	 * reflects later decodes.
	 */
	public List<Integer> getProdArray() {
		return prodArray;
	}

	public String getFIKStr() {
		return theFikStr;
	}

	public void setFIKStr(String theFikStr) {
		this.theFikStr = theFikStr;
	}

	/**
	 * Keeps only positive, distinct values, so adding 3, 0, 3 and 7 in turn leaves [3, 7].
	 */
	public boolean addProduct(int product) {
		boolean success = false;
		if (product > 0 && !prodArray.contains(product)) {
			success = prodArray.add(Integer.valueOf(product));
		}
		return success;
	}

	public int decodeFik() {
		int response = -1;

		if (theFikStr.length() == 0) {
			response = -1;
		} else {
			// Slots the call does not fill stay 0, and addProduct drops them.
			int[] orderNumbers = new int[NR_CODES];
			try {
				response = mwinstall.DecipherFIK(theFikStr, this, orderNumbers);
			} catch (Throwable t) {
				response = -1;
			}

			prodArray = new ArrayList<Integer>();
			for (int val : orderNumbers) {
				addProduct(val);
			}
		}
		return response;
	}

}
