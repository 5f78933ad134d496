package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * SDK results handed to the game: pay, queries, login, asset packs and snapshots.
 */
public interface IEasyListener {
    void onPaySuccess(EasyOrder easyOrder);

    /**
     * There is no separate message, unlike IChannelListener.onPayFailed; any reason travels in the
     * order itself.
     */
    void onPayFailed(EasyOrder easyOrder);

    void onQueryResult(String type, boolean state);

    void onLoginResult(UserInfo userInfo);

    void onPadResult(String type, String data);

    void onSnapshotResult(String type, String username, String data);
}
