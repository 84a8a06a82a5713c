/* Stand-in for GameCircle's AmazonGamesStatus. The stand-in service is always ready, so it names no failure. */
package com.amazon.ags.api;

public enum AmazonGamesStatus {
}
