package com.ey.sdk.base.pub;

import com.ey.sdk.base.ad.auto.AdManager;
import com.ey.sdk.base.listener.IAdListener;
import com.ey.sdk.base.plugins.ad.cons.AdType;

/**
 * The game's ad calls, handed on to AdManager.
 */
public class EasyAdPlaform {
    /**
     * volatile makes the double-checked lock publish a fully built instance to other threads.
     */
    public static volatile EasyAdPlaform instance;

    public static EasyAdPlaform getInstance() {
        if (instance == null) {
            synchronized (EasyAdPlaform.class) {
                if (instance == null) {
                    instance = new EasyAdPlaform();
                }
            }
        }
        return instance;
    }

    public void setListener(IAdListener listener) {
        AdManager.getInstance().setAdListener(listener);
    }

    /**
     * position is passed on unchanged to AdManager.show.
     */
    public void show(AdType adType, String position) {
        AdManager.getInstance().show(adType, position);
    }

    public void hide(AdType adType) {
        AdManager.getInstance().hide(adType);
    }

    public boolean isReady(AdType adType) {
        return AdManager.getInstance().isReady(adType);
    }
}
