/* Stand-in for Fyber's AdFormat: the two formats the game requests. */
package com.fyber.ads;

public enum AdFormat { OFFER_WALL, REWARDED_VIDEO }
