package com.elravo.maritimekingdomandrnew;

import android.os.Bundle;

import com.elravo.lib.Cocos2dxActivityExtension;
import com.elravo.lib.Constants;
import com.elravo.lib.GameCircleManager;
import com.elravo.lib.GooglePlusManager;
import com.elravo.purchases.PurchasesHalper;
import com.elravo.purchasesAmazon.PurchasesHelperAmazon;

/**
 * The launcher activity. The base builds the shared helpers; this adds the store and sign-in
 * helpers of the build: Google Play, or Amazon when native code says so.
 */
public class Game extends Cocos2dxActivityExtension
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(shared() != this)
			return;
		try
		{
			if(Constants.isAmazonDefine() == 0)
			{
				mPurchaseHelper = new PurchasesHalper(this);
				mGooglePlusManager = new GooglePlusManager(this);
			}
			else
			{
				mPurchaseHelperAmazon = new PurchasesHelperAmazon(this);
				mGameCircleManager = new GameCircleManager(this);
			}
		}catch(Exception e){e.printStackTrace();}
	}
}
