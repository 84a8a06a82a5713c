/* Stand-in for GameCircle's AmazonGamesCallback: the answer to AmazonGamesClient.initialize. */
package com.amazon.ags.api;

public interface AmazonGamesCallback {
    void onServiceReady(AmazonGamesClient client);
    void onServiceNotReady(AmazonGamesStatus status);
}
