/*
 * Routes login, purchase, product and subscription calls to a single channel plugin, and passes
 * its results to SDKManager's listener through one callback object built in the constructor. Pay
 * outcomes are also reported as a "pay_event" record through ReportManager. With no plugin, login
 * and pay answer at once through that callback with an empty UserInfo or a failed order, while the
 * other calls return quietly or give "".
 */
package com.ey.sdk.base.ad.auto;

import android.content.Context;

import com.ey.sdk.base.common.log.Log;
import com.ey.sdk.base.plugins.channel.IBChannel;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.service.SDKManager;

import org.json.JSONObject;

/**
 * Class:支付管理器
 */
public class PayManager {
    public static volatile PayManager instance = null;
    public IChannelListener channelListener;
    public IBChannel payPlugin;

    public PayManager() {
        initListener();
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Both pay callbacks notify the app first and then send the report; onPaySuccess reads the
     * product id for logging, so it needs a non-null order.
     */
    public final void initListener() {
        channelListener = new IChannelListener() {
            @Override
            public void onLoginResult(UserInfo userInfo) {
                Log.d("login =========================== flag:" + userInfo);
                SDKManager.getInstance().getListener().onLoginResult(userInfo);
            }

            @Override
            public void onPayFailed(EasyOrder order, String msg) {
                Log.e("pay ================================== failure msg = " + msg);
                SDKManager.getInstance().getListener().onPayFailed(order);
                sendPayEvent(order, false);
            }

            @Override
            public void onPaySuccess(EasyOrder order) {
                Log.e("pay ================================== success pid = " + order.getProductID());
                SDKManager.getInstance().getListener().onPaySuccess(order);
                sendPayEvent(order, true);
            }

            @Override
            public void onQueryResult(String type, boolean flag) {
                Log.e("pay query ================================== type = " + type + " flag=" + flag);
                SDKManager.getInstance().getListener().onQueryResult(type, flag);
            }
        };
    }


    public void login() {
        if (payPlugin == null) {
            if(null != channelListener){
                channelListener.onLoginResult(new UserInfo());
            }
            return;
        }
        this.payPlugin.login();
    }

    public String getProductInfo() {
        if (payPlugin == null) {
            return "";
        }

        return this.payPlugin.getProductInfo();
    }

    public void queryProducts() {
        if (payPlugin == null) {
            return;
        }

        this.payPlugin.queryProducts();
    }

    public void querySubStatus() {
        if (payPlugin == null) {
            return;
        }

        this.payPlugin.querySubStatus();
    }

    public String getAllSubInfo() {
        if (payPlugin == null) {
            return "";
        }

        return this.payPlugin.getAllSubInfo();
    }

    public void showReviewAlert() {
        if (payPlugin == null) {
            return;
        }

        this.payPlugin.showReviewAlert();
    }

    public void startAppStore(String linkSuf) {
        if (payPlugin == null) {
            return;
        }

        this.payPlugin.startAppStore(linkSuf);
    }

    /**
     * state picks the extra fields: false adds pay_code and pay_msg, true adds currency, price and
     * token. pay_state comes from the order's own isState, not from state. A null order is
     * skipped, and JSON errors are printed rather than thrown.
     */
    public final void sendPayEvent(EasyOrder order, boolean state) {
        if (order != null) {
            try {
                JSONObject param = new JSONObject();
                param.putOpt("pay_product_id", order.getProductID());
                param.putOpt("pay_order_cpid", order.getCpOrderID());
                param.putOpt("pay_order_chid", order.getChOrderID());
                param.putOpt("pay_state", order.isState() ? "1" : "0");
                param.putOpt("pay_type", order.getProductType());
                if (!state) {
                    param.putOpt("pay_code", order.getCode());
                    param.putOpt("pay_msg", order.getMsg());
                } else {
                    param.putOpt("pay_currency", order.getCurrency());
                    param.putOpt("pay_price", order.getPrice());
                    param.putOpt("pay_token", order.getToken());
                }
                Log.i("pay event ================================== param : " + param);
                ReportManager.getInstance().track(10, "pay_event", param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initPlugin(Context context, PluginConfig pluginConfig) {
        if (!(pluginConfig.getPlugin() instanceof IBChannel)) {
            Log.w("plugin is not implement IPay");
            return;
        }
        try {
            this.payPlugin = (IBChannel) pluginConfig.getPlugin();
            // The listener is set before init, so results the plugin emits during init already
            // reach the app.
            this.payPlugin.setChannelListener(channelListener);
            this.payPlugin.init(context, pluginConfig.getParams());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Pay initPlugin error:" + e.getMessage());
            // Any exception clears the plugin, so later calls take the no-plugin paths.
            this.payPlugin = null;
        }
    }

    /**
     * Without a plugin the order is marked failed and passed to onPayFailed, which also reports
     * the pay_event; a null order throws here.
     */
    public void pay(EasyOrder order) {
        if (payPlugin == null) {
            if(null != channelListener){
                order.setState(false);
                channelListener.onPayFailed(order, "pay plugin is null");
            }
            return;
        }
        Log.i("pay ================================== pid = " + order.getProductID());
        this.payPlugin.pay(order);
    }

}
