/*
 * Billing works only after startSetup's listener has heard OK; until then, and after dispose,
 * checkSetup makes each operation fail with NOT_SET_UP. A purchase is split in two:
 * launchPurchaseFlow records the request code and listener, and the activity must forward its
 * result to handleActivityResult, which answers that listener once. Only one purchase flow can be
 * pending, since a new launch replaces the stored listener. queryInventory and consume call the
 * bound service synchronously and report failure as IabException; queryInventoryAsync wraps the
 * query on its own thread.
 */
package com.elravo.purchases;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (API version 3) for PurchasesHalper: binds Play's billing service,
 * queries owned purchases and SKU details, runs the buy flow through the activity and consumes.
 * Every purchase is checked against the app's public key (SignatureCheck): one that fails the
 * check is neither kept in the inventory nor reported as bought.
 */
public class IabHelper
{
	// Response codes of Play's billing service
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int BILLING_UNAVAILABLE = 3;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int DEVELOPER_ERROR = 5;
	public static final int ERROR = 6;
	public static final int ITEM_ALREADY_OWNED = 7;
	public static final int ITEM_NOT_OWNED = 8;
	// The helper's own codes
	public static final int REMOTE_ERROR = -1;
	public static final int BAD_RESPONSE = -2;
	/**
	 * Given when SignatureCheck rejects a bought purchase's data and signature.
	 */
	public static final int VERIFICATION_FAILED = -3;
	public static final int SEND_INTENT_FAILED = -4;
	public static final int UNKNOWN_RESULT = -5;
	/**
	 * Thrown by checkSetup before any call to the service.
	 */
	public static final int NOT_SET_UP = -6;

	/**
	 * Passed on every service call; startSetup also asks whether this version supports in-app
	 * items.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String VENDING_PACKAGE = "com.android.vending";
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String RESPONSE_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	static final String RESPONSE_DETAILS_LIST = "DETAILS_LIST";
	static final String REQUEST_ITEM_ID_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	String TAG = "IabHelper";
	boolean mDebugLog = false;
	Context mContext;
	String mSignatureBase64;
	/**
	 * Set and cleared by the service connection's callbacks on the main thread, and read from the
	 * inventory thread, hence volatile.
	 */
	volatile IInAppBillingService mService;
	ServiceConnection mServiceConn;
	volatile boolean mSetupDone = false;
	/**
	 * Set by dispose and never cleared, so a connection that arrives afterwards is ignored and the
	 * helper cannot be set up again.
	 */
	boolean mDisposed = false;
	/**
	 * Together with mPurchaseListener, marks the one pending buy: launchPurchaseFlow sets both,
	 * and handleActivityResult matches the code and clears the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context aContext, String aBase64PublicKey)
	{
		mContext = aContext;
		mSignatureBase64 = aBase64PublicKey;
	}

	public void enableDebugLogging(boolean aEnable)
	{
		mDebugLog = aEnable;
	}

	void logDebug(String aMsg)
	{
		if (mDebugLog) Log.d(TAG, aMsg);
	}

	/** Binds Play's billing service; the listener hears whether billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener aListener)
	{
		Intent intent = new Intent(BIND_ACTION);
		intent.setPackage(VENDING_PACKAGE);
		// If no service answers the bind action in Play's package, the listener hears
		// BILLING_UNAVAILABLE at once, on the caller's thread, and nothing is bound.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty())
		{
			aListener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName aName, IBinder aBinder)
			{
				// A disposed helper ignores the connection, and the setup listener then never
				// hears.
				if (mDisposed) return;
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(aBinder);
				// Kept as the answer when asInterface yields no service.
				int response = BILLING_UNAVAILABLE;
				try
				{
					if (mService != null)
					{
						response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				}
				catch (RemoteException e)
				{
					response = REMOTE_ERROR;
				}
				// Any answer other than OK, REMOTE_ERROR included, leaves mSetupDone false, so
				// later operations fail in checkSetup.
				if (response != OK)
				{
					aListener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported."));
					return;
				}
				mSetupDone = true;
				aListener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
			}

			public void onServiceDisconnected(ComponentName aName)
			{
				logDebug("Billing service disconnected.");
				// With mService null, checkSetup fails until a reconnection runs
				// onServiceConnected again.
				mService = null;
			}
		};
		// When bindService answers false, no callback will come, so the listener hears here. The
		// connection is dropped, so dispose does not unbind it.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
		{
			mServiceConn = null;
			aListener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	public void dispose()
	{
		logDebug("Disposing.");
		// Cleared first, so operations started during or after dispose fail in checkSetup.
		mSetupDone = false;
		mDisposed = true;
		if (mServiceConn != null)
		{
			mContext.unbindService(mServiceConn);
		}
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	void checkSetup(String aOperation) throws IabException
	{
		// Both are needed: setup may have succeeded while the service has since disconnected.
		if (!mSetupDone || mService == null)
		{
			throw new IabException(NOT_SET_UP, "Billing is not set up; cannot " + aOperation);
		}
	}

	/** Starts Play's buy screen for the SKU; the result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity aActivity, String aSku, int aRequestCode, OnIabPurchaseFinishedListener aListener, String aPayload)
	{
		IabResult result;
		try
		{
			checkSetup("buy");
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), aSku, ITEM_TYPE_INAPP, aPayload);
			int response = getResponseCode(buy);
			PendingIntent pending = buy == null ? null : (PendingIntent) buy.getParcelable(RESPONSE_BUY_INTENT);
			if (response != OK || pending == null)
			{
				// An OK answer without a buy intent counts as BAD_RESPONSE (-2); any other answer
				// is passed on unchanged.
				result = new IabResult(response == OK ? BAD_RESPONSE : response, "Unable to buy " + aSku);
			}
			else
			{
				logDebug("Launching buy intent for " + aSku + ", request code " + aRequestCode);
				// Stored before the buy screen starts, because its result comes back later through
				// handleActivityResult.
				mRequestCode = aRequestCode;
				mPurchaseListener = aListener;
				aActivity.startIntentSenderForResult(pending.getIntentSender(), aRequestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (IntentSender.SendIntentException e)
		{
			// Undoes the listener stored just before the failed launch, so a stray result is not
			// taken as this flow's.
			mPurchaseListener = null;
			result = new IabResult(SEND_INTENT_FAILED, "Failed to send the buy intent.");
		}
		catch (RemoteException e)
		{
			result = new IabResult(REMOTE_ERROR, "Remote exception while starting the purchase.");
		}
		catch (IabException e)
		{
			result = e.mResult;
		}
		// Every failed launch reaches the listener here, synchronously and with no purchase.
		aListener.onIabPurchaseFinished(result, null);
	}

	/** Takes the buy screen's result; answers whether it was the purchase flow's. */
	public boolean handleActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		// Any other request code, or a result with no launch pending, is left to the caller.
		if (aRequestCode != mRequestCode || mPurchaseListener == null)
		{
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before calling back, so a second result with the same code answers false.
		mPurchaseListener = null;
		// Extras without RESPONSE_CODE count as OK; null data, or null extras, count as
		// BAD_RESPONSE.
		int response = aData == null ? BAD_RESPONSE : getResponseCode(aData.getExtras());
		if (aResultCode == Activity.RESULT_OK && response == OK)
		{
			String data = aData.getStringExtra(RESPONSE_PURCHASE_DATA);
			String signature = aData.getStringExtra(RESPONSE_SIGNATURE);
			Purchase purchase;
			try
			{
				purchase = new Purchase(data, signature);
			}
			catch (Exception e)
			{
				listener.onIabPurchaseFinished(new IabResult(BAD_RESPONSE, "Unreadable purchase data."), null);
				return true;
			}
			// A purchase that fails the check is still handed over, but with VERIFICATION_FAILED,
			// so listeners must go by the result code.
			if (!SignatureCheck.verifyPurchase(mSignatureBase64, data, signature))
			{
				listener.onIabPurchaseFinished(new IabResult(VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(OK, "Purchase successful."), purchase);
		}
		else if (aResultCode == Activity.RESULT_OK)
		{
			// Play's code is passed on as is; for example, 7 arrives as ITEM_ALREADY_OWNED.
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		}
		else if (aResultCode == Activity.RESULT_CANCELED)
		{
			listener.onIabPurchaseFinished(new IabResult(USER_CANCELED, "Purchase canceled."), null);
		}
		else
		{
			// Any result code other than RESULT_OK or RESULT_CANCELED.
			listener.onIabPurchaseFinished(new IabResult(UNKNOWN_RESULT, "Unknown purchase result " + aResultCode), null);
		}
		return true;
	}

	/** The verified owned purchases and, when asked, the details of the given SKUs. */
	public Inventory queryInventory(boolean aQuerySkuDetails, List<String> aSkus) throws IabException
	{
		checkSetup("query inventory");
		Inventory inv = new Inventory();
		String pkg = mContext.getPackageName();
		try
		{
			// A null token asks for the first page of owned purchases.
			String token = null;
			do
			{
				Bundle owned = mService.getPurchases(API_VERSION, pkg, ITEM_TYPE_INAPP, token);
				int response = getResponseCode(owned);
				ArrayList<String> data = owned == null ? null : owned.getStringArrayList(RESPONSE_PURCHASE_DATA_LIST);
				ArrayList<String> signatures = owned == null ? null : owned.getStringArrayList(RESPONSE_SIGNATURE_LIST);
				if (response != OK || data == null || signatures == null)
				{
					throw new IabException(response == OK ? BAD_RESPONSE : response, "Error querying owned items.");
				}
				for (int i = 0; i < data.size(); i++)
				{
					// A data entry with no matching signature is checked with a null signature.
					String signature = i < signatures.size() ? signatures.get(i) : null;
					if (SignatureCheck.verifyPurchase(mSignatureBase64, data.get(i), signature))
					{
						inv.addPurchase(new Purchase(data.get(i), signature));
					}
					else
					{
						Log.w(TAG, "Owned purchase failed verification, left out: " + data.get(i));
					}
				}
				// A non-empty continuation token asks for the next page, and purchases of every
				// page collect in the same Inventory.
				token = owned.getString(RESPONSE_CONTINUATION_TOKEN);
			}
			while (!TextUtils.isEmpty(token));

			// SKU details are fetched only when asked for and at least one SKU is given.
			if (aQuerySkuDetails && aSkus != null && !aSkus.isEmpty())
			{
				Bundle query = new Bundle();
				query.putStringArrayList(REQUEST_ITEM_ID_LIST, new ArrayList<String>(aSkus));
				Bundle details = mService.getSkuDetails(API_VERSION, pkg, ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				ArrayList<String> list = details == null ? null : details.getStringArrayList(RESPONSE_DETAILS_LIST);
				if (response != OK || list == null)
				{
					throw new IabException(response == OK ? BAD_RESPONSE : response, "Error querying SKU details.");
				}
				for (String json : list)
				{
					inv.addSkuDetails(new SkuDetails(json));
				}
			}
		}
		catch (RemoteException e)
		{
			// Remote and JSON failures, including JSON from parsing purchases or SKU details,
			// become IabException, so callers handle one exception type.
			throw new IabException(REMOTE_ERROR, "Remote exception while querying the inventory.");
		}
		catch (JSONException e)
		{
			throw new IabException(BAD_RESPONSE, "Unreadable JSON while querying the inventory.");
		}
		return inv;
	}

	/** queryInventory off the main thread; the listener hears the result on the main thread. */
	public void queryInventoryAsync(final boolean aQuerySkuDetails, final List<String> aSkus, final QueryInventoryFinishedListener aListener)
	{
		// Bound to the main looper rather than the caller's thread, so the listener always runs on
		// the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				// Stays OK unless the query throws; the inventory is then null.
				IabResult result = new IabResult(OK, "Inventory query successful.");
				Inventory inv = null;
				try
				{
					inv = queryInventory(aQuerySkuDetails, aSkus);
				}
				catch (IabException e)
				{
					result = e.mResult;
				}
				final IabResult fResult = result;
				final Inventory fInv = inv;
				handler.post(new Runnable()
				{
					public void run()
					{
						aListener.onQueryInventoryFinished(fResult, fInv);
					}
				});
			}
		}, "IabHelper inventory").start();
	}

	/** Consumes an owned purchase, so that its SKU can be bought again. */
	public void consume(Purchase aPurchase) throws IabException
	{
		checkSetup("consume");
		// A purchase with no token is reported as ITEM_NOT_OWNED before any call to the service.
		if (aPurchase == null || TextUtils.isEmpty(aPurchase.getToken()))
		{
			throw new IabException(ITEM_NOT_OWNED, "No owned purchase to consume.");
		}
		try
		{
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), aPurchase.getToken());
			if (response != OK)
			{
				// Not a RemoteException, so it passes through the catch below unchanged.
				throw new IabException(response, "Error consuming " + aPurchase.getSku());
			}
			logDebug("Consumed " + aPurchase.getSku());
		}
		catch (RemoteException e)
		{
			throw new IabException(REMOTE_ERROR, "Remote exception while consuming " + aPurchase.getSku());
		}
	}

	static int getResponseCode(Bundle aBundle)
	{
		Object o = aBundle == null ? null : aBundle.get(RESPONSE_CODE);
		// A null bundle gives BAD_RESPONSE (-2); a bundle without the key gives OK (0).
		if (o == null) return aBundle == null ? BAD_RESPONSE : OK;
		// Accepts any Number, so an Integer 7 and a Long 7 both give 7; any other type, such as a
		// String, gives BAD_RESPONSE.
		if (o instanceof Number) return ((Number) o).intValue();
		return BAD_RESPONSE;
	}

	public static String getResponseDesc(int aCode)
	{
		switch (aCode)
		{
			case OK: return "OK";
			case USER_CANCELED: return "User canceled";
			case BILLING_UNAVAILABLE: return "Billing unavailable";
			case ITEM_UNAVAILABLE: return "Item unavailable";
			case DEVELOPER_ERROR: return "Developer error";
			case ERROR: return "Error";
			case ITEM_ALREADY_OWNED: return "Item already owned";
			case ITEM_NOT_OWNED: return "Item not owned";
			case REMOTE_ERROR: return "Remote exception";
			case BAD_RESPONSE: return "Bad response";
			case VERIFICATION_FAILED: return "Verification failed";
			case SEND_INTENT_FAILED: return "Send intent failed";
			case NOT_SET_UP: return "Not set up";
			// Any code without a case, for example 2, reads as "Unknown 2".
			default: return "Unknown " + aCode;
		}
	}
}
