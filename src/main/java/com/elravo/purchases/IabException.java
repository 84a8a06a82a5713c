package com.elravo.purchases;

/**
 * Thrown by IabHelper's synchronous calls when billing answers with a failure.
 */
public class IabException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IabResult mResult;

	public IabException(IabResult aResult)
	{
		super(aResult.mMessage);
		mResult = aResult;
	}

	public IabException(int aResponse, String aMessage)
	{
		this(new IabResult(aResponse, aMessage));
	}
}
