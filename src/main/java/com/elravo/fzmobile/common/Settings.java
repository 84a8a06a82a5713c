/*
 * Holds the start values the game passes in, each fixed at construction, and serves as its own
 * GameValuesProvider. FzService reads the domain server from it, and the login reads the key,
 * secret, version, level and GCM flag through that provider view.
 */
package com.elravo.fzmobile.common;

import com.elravo.fzmobile.service.GameValuesProvider;

import java.io.Serializable;

/**
 * What the game hands the SDK at start: its consumer key and secret, the Funzay server, and the
 * game's own values. Travels to FzService inside the start intent.
 */
public final class Settings implements Serializable, GameValuesProvider {
    /**
     * Fixed, so that the Settings written into the start intent's extra reads back as the same
     * class in FzService.
     */
    private static final long serialVersionUID = 1L;

    private final String consumerKey;
    private final String consumerSecret;
    private final String domainServer;
    private final String gameVersion;
    private final String playerLevel;
    /**
     * Only passed on through isGcmEnabled; nothing in this class acts on it.
     */
    private final boolean gcmEnabled;

    public Settings(String consumerKey, String consumerSecret, String domainServer, String gameVersion,
            String playerLevel, boolean gcmEnabled) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.domainServer = domainServer;
        this.gameVersion = gameVersion;
        this.playerLevel = playerLevel;
        this.gcmEnabled = gcmEnabled;
    }

    /**
     * Answers this same instance, so the login sees exactly the values the constructor took, with
     * no separate provider object to keep in step.
     */
    public GameValuesProvider getGameValuesProvider() {
        return this;
    }

    public String getDomainServer() {
        return domainServer;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getPlayerLevel() {
        return playerLevel;
    }

    public boolean isGcmEnabled() {
        return gcmEnabled;
    }
}
