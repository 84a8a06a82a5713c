/* Stand-in for GameCircle's PlayerClient: holds the sign-in listener (the player stays signed in here). */
package com.amazon.ags.api.player;

public class PlayerClient {
    private AGSignedInListener mListener;

    public void setSignedInListener(AGSignedInListener listener) {
        mListener = listener;
    }
}
