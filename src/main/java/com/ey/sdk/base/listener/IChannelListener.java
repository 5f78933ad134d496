package com.ey.sdk.base.listener;

import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;

/**
 * Results of a pay channel plugin: login, pay and purchase queries.
 */
public interface IChannelListener {
    void onLoginResult(UserInfo userInfo);

    void onPayFailed(EasyOrder order, String msg);

    void onPaySuccess(EasyOrder order);

    /**
     * type names the query this result belongs to, and flag gives its outcome.
     */
    void onQueryResult(String type, boolean flag);
}
