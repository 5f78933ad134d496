package com.ey.sdk.base.plugins.channel;

import com.ey.sdk.base.ad.auto.BasePlugin;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;

/**
 * A pay channel plugin: login, pay, products, subscriptions and the store.
 */
public abstract class IBChannel implements BasePlugin {
    /**
     * Null until setChannelListener is called; results cannot be delivered before then.
     */
    public IChannelListener channelListener;

    public void setChannelListener(IChannelListener listener) {
        this.channelListener = listener;
    }

    public abstract void login();

    public abstract void pay(EasyOrder order);

    public abstract void queryProducts();

    public abstract String getProductInfo();

    public abstract void querySubStatus();

    public abstract String getAllSubInfo();

    public abstract void showReviewAlert();

    /**
     * EasyPlatform.startAppStore names this value appId.
     */
    public abstract void startAppStore(String packageName);
}
