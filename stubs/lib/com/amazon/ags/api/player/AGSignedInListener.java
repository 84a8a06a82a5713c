/* Stand-in for GameCircle's AGSignedInListener. */
package com.amazon.ags.api.player;

public interface AGSignedInListener {
    void onSignedInStateChange(boolean signedIn);
}
