/*
 * Drives the expansion downloader library and reports progress to native code as a ready flag and
 * a percentage. Native code calls the static native* methods, which reach the helper held by
 * Cocos2dxActivityExtension. startDownload then, on the UI thread, creates the obb directory,
 * builds the notification PendingIntent and starts the downloader service if it is needed. The
 * service reports back through the IDownloaderClient callbacks, which update mState and mProgress
 * for getState and getDownloadProgress to read. onStart and onStop act only after startDownload
 * has created the client stub.
 */
package com.elravo.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class ObbHelper implements IDownloaderClient {

    private Activity mActivity = null;

    /**
     * One main expansion file, version 81, of 72953683 bytes, as the XAPKFile constructor names
     * its arguments.
     */
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true,
                    81,
                    72953683L
            )
        };

    private boolean mCancelValidation;

    private IStub mDownloaderClientStub;
    private IDownloaderService mRemoteService;

    private static final float SMOOTHING_FACTOR = 0.005f;

    private int mState;
    private int mProgress = 0;

    public ObbHelper(Activity aContext) {
        mActivity = aContext;
    }

    private void setState(int newState) {
        if (mState != newState) {
            mState = newState;
        }
    }

    void validateXAPKZipFiles() {
    }

    boolean expansionFilesDelivered() { return true; }
    // Native
    public static void nativeStartDownload() {
        // These static entry points act on the helper held by Cocos2dxActivityExtension.shared(),
        // not on a given instance, so that activity and its helper must already exist.
        Cocos2dxActivityExtension.shared().getObbHelper().startDownload();
    }

    public static int nativeGetState() {
        return Cocos2dxActivityExtension.shared().getObbHelper().getState();
    }

    public static int nativeGetDownloadProgress() {
        return Cocos2dxActivityExtension.shared().getObbHelper().getDownloadProgress();
    }
    public int getState() {
        // Returns 1 on Amazon builds, which never download, or once the state is STATE_COMPLETED (reported by
        // the downloader, or set when no download is needed). Otherwise returns 0. The raw state
        // is never exposed.
        return ((Constants.isAmazonDefine() == 1) || (mState == STATE_COMPLETED) ? 1 : 0);
    }
    public int getDownloadProgress() {
        return mProgress;
    }

    public void startDownload()
    {
        // When Constants.isAmazonDefine() is 1 nothing starts, and getState already reports ready.
        if(Constants.isAmazonDefine() == 1) return;

        // The work runs on the UI thread, so the native caller returns before the directory,
        // intent and service steps happen.
        Cocos2dxActivityExtension.shared().runOnUiThread( new Runnable() {
            public void run() {
                try{
                    mActivity.getApplicationInfo();
                    String name_package = "";
                    try {
                        // If the package lookup fails, the exception is printed and the directory
                        // path is still built from name_package.
                        PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);   
                        name_package = pInfo.packageName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // mkdirs also creates any missing parent folders of the obb directory.
                    File directory = new File( Environment.getExternalStorageDirectory() + "/Android/obb/" + name_package);
                    if(!directory.isDirectory())
                        directory.mkdirs();
                    try {
                        // Build an Intent to start this activity from the Notification
                        Intent launchIntent = mActivity.getIntent();
                        Intent intentToLaunchThisActivityFromNotification =
                                new Intent(mActivity, mActivity.getClass());
                        // NEW_TASK lets the notification's PendingIntent start the activity from
                        // outside an activity, and CLEAR_TOP brings back an existing copy instead
                        // of stacking another one.
                        intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                        // The original launch intent's action and categories are copied so the
                        // relaunch matches it; a null category set is skipped.
                        if (launchIntent.getCategories() != null) {
                            for (String category : launchIntent.getCategories()) {
                                intentToLaunchThisActivityFromNotification.addCategory(category);
                            }
                        }

                        // Build PendingIntent used to start the activity from the Notification
                        PendingIntent pendingIntent =
                                PendingIntent.getActivity(mActivity,
                                    0, intentToLaunchThisActivityFromNotification,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                        // The stub sends service callbacks to the helper returned by
                        // getObbHelper(), which is this object only if the shared activity holds
                        // this instance.
                        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(Cocos2dxActivityExtension.shared().getObbHelper(), GameDownloaderService.class);
                        // The service starts only when files need downloading. Otherwise this
                        // returns NO_DOWNLOAD_REQUIRED and the files count as completed.
                        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, GameDownloaderService.class);
                        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                            mDownloaderClientStub.connect(mActivity);
                        } else {
                            // Marking the state completed here makes getState return 1 without any
                            // service connection.
                            onDownloadStateChanged(STATE_COMPLETED);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Before startDownload has created the stub this does nothing; the stub is never cleared
     * afterwards, so each later start reconnects it.
     */
    protected void onStart() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(mActivity);
        }
    }

    protected void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(mActivity);
        }
    }

    @Override
    public void onServiceConnected(Messenger m) {
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        // Registers the client's messenger with the service so that later state and progress
        // messages reach this client.
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        setState(newState);

        switch (newState) {
            case STATE_COMPLETED:
                // validateXAPKZipFiles runs only on STATE_COMPLETED; other states are just
                // recorded.
                validateXAPKZipFiles();
                break;
            default:
        }
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        // Computed in float and truncated: 25 of 200 bytes gives 0.125 × 100 = 12.5, stored as 12.
        // A zero total gives NaN, cast to 0, or Infinity, cast to Integer.MAX_VALUE.
        mProgress = (int) (((float) progress.mOverallProgress / (float) progress.mOverallTotal) * 100);
    }

    /**
     * Immutable record of one expansion file: whether it is the main file, its version and its
     * size in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }
}
