/*
 * Runnable base that carries int and string arrays; subclasses override run and read the arrays
 * after the setters fill them.
 */
package com.elravo.facebook;

public class FBRunnable implements Runnable
{
	protected int[] mIntParams;
	protected String[] mStringParams;

	/**
	 * Stores the caller's array reference itself, not a copy.
	 */
	public void setIntParams(int[] aIntParams) {
		mIntParams = aIntParams;
	}

	public void setStringParams(String[] aStringParams) {
		mStringParams = aStringParams;
	}

	public void run() {
	}

}
