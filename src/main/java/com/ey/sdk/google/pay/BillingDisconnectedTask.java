package com.ey.sdk.google.pay;

/**
 * Runs on the pay scheduler after the billing service disconnected: the waiting connect listener
 * is told that the connection failed, so it can retry or give up.
 */
class BillingDisconnectedTask implements Runnable {
    /**
     * Only the listener held by this callback is used; run() reads nothing else from it.
     */
    public final ConnectBillingClientCallBack callBack;

    public BillingDisconnectedTask(ConnectBillingClientCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void run() {
        callBack.listener.onConnectFailed();
    }
}
