package com.elravo.purchases;

/**
 * The outcome of a billing operation: a response code of Play's billing service (0 = OK) or one
 * of IabHelper's own negative codes, and a message saying what happened.
 */
public class IabResult
{
	public int mResponse;
	public String mMessage;

	public IabResult(int aResponse, String aMessage)
	{
		mResponse = aResponse;
		mMessage = aMessage + " (response: " + IabHelper.getResponseDesc(aResponse) + ")";
	}

	public boolean isSuccess()
	{
		return mResponse == IabHelper.OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String toString()
	{
		return "IabResult: " + mMessage;
	}
}
