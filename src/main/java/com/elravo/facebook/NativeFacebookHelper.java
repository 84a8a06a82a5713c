/*
 * Exposes static entry points for native code. Each one forwards its arguments unchanged to the
 * FacebookHelper held by the shared activity extension and returns the helper's result. Token,
 * session-check and logout calls run on the caller's thread, while the others post their work to
 * the UI thread inside the helper.
 */
package com.elravo.facebook;

import com.elravo.lib.Cocos2dxActivityExtension;

public class NativeFacebookHelper {
    /**
     * Must run before the others, because it stores the app id and delegate handle that authorize,
     * logout and logEvent read.
     */
    public static void nativeInitWithSessionDelegate(String aAppId, int aDelegate) {
        Cocos2dxActivityExtension.shared().getFacebook().initWithSessionDelegate(aAppId, aDelegate);
    }
    
    public static void nativeAuthorize(String[] aPermissions) {
        Cocos2dxActivityExtension.shared().getFacebook().authorize(aPermissions);
    }
    
    public static void nativeLogout() {
        Cocos2dxActivityExtension.shared().getFacebook().logout();
    }
    
    public static void nativePostOGObject(String aGraphPath, String aParams, int aDelegate){
        Cocos2dxActivityExtension.shared().getFacebook().postOGObject(aGraphPath, aParams, aDelegate);	
    }
    
    public static void nativeLogEvent(int aEvent, String aJsonData){
    	Cocos2dxActivityExtension.shared().getFacebook().logEvent(aEvent, aJsonData);
    }
    
    /**
     * Throws when no session is active.
     */
    public static String nativeGetToken() {
        return Cocos2dxActivityExtension.shared().getFacebook().getToken();
    }      

    /**
     * Returns 1 when the active session is open, and 0 otherwise, including when there is no
     * session.
     */
    public static int nativeIsSessionValid() {
        return Cocos2dxActivityExtension.shared().getFacebook().isSessionValid();
    }
    
    public static void nativeDialog(String aDialog, int aDelegate){
        Cocos2dxActivityExtension.shared().getFacebook().dialog(aDialog, aDelegate);
    }
    
    public static void nativeDialog(String aDialog, String aParams, int aDelegate){
        Cocos2dxActivityExtension.shared().getFacebook().dialog(aDialog, aParams, aDelegate);
    }
    
    /**
     * Dropped while an earlier photo is still marked as sending.
     */
    public static void nativePostPhoto(byte[] aPhotoByte, int aDelegate, int width, int height){
        Cocos2dxActivityExtension.shared().getFacebook().postPhoto(aPhotoByte, aDelegate, width, height);
    }
    
    /**
     * Returns the request id at once; the delegate's later answer carries the same id.
     */
    public static int nativeRequestWithGraphPath(String aGraphPath, int aDelegate){
        return Cocos2dxActivityExtension.shared().getFacebook().requestWithGraphPath(aGraphPath, aDelegate);
    }
    
    public static int nativeRequestWithGraphPath(String aGraphPath, String aParams, String aHttpMethod, int aDelegate) {
        return Cocos2dxActivityExtension.shared().getFacebook().requestWithGraphPath(aGraphPath, aParams, aHttpMethod, aDelegate);
    }
    
    /**
     * Runs a REST method request, where the two requestWithGraphPath forms run graph path
     * requests.
     */
    public static int nativeRequestWithMethodName(String aMethodName, String aParams, String aHttpMethod, int aDelegate){
        return Cocos2dxActivityExtension.shared().getFacebook().requestWithMethodName(aMethodName, aParams, aHttpMethod, aDelegate);  
    }
}
