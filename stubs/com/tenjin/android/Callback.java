package com.tenjin.android;

import java.util.Map;

/** Stand-in for Tenjin's attribution callback. */
public interface Callback {
    void onSuccess(Map<String, String> data);
}
