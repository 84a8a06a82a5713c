package com.elravo.fzmobile.fzview.observer;

import com.elravo.fzmobile.common.PlayerInfo;

/**
 * What the game hears from FzView. Calls come on the thread that caused them.
 */
public interface FzObserver {
    PlayerInfo getPlayerInfo();

    void onEventsCountChange(int count);

    void onShow();

    void onHide();

    void onOfferShow();

    void onOfferHide();

    void onUserData(String data);

    void onUserReward(String currencyIsoCode, int rewardAmount);

    void didReceiveUnknownJSMessage(String name, String value);

    void onNewsUpdate(int count);
}
