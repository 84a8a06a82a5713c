package com.elravo.fzmobile.service;

/**
 * The game's values that the login sends and signs with.
 */
public interface GameValuesProvider {
    String getConsumerKey();

    String getConsumerSecret();

    String getGameVersion();

    String getPlayerLevel();

    boolean isGcmEnabled();
}
