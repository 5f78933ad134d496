/*
 * Creates vertical LinearLayout containers inside an activity's content FrameLayout, where ad
 * views are meant to be placed. One container fills the screen; the other is a wrap-content banner
 * pinned to an edge chosen by one of the POS_* strings. destroySelf detaches such a view from its
 * parent again. The methods touch the view tree, so callers must be on the UI thread.
 */
package com.ey.sdk.base.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class AdUtils {

    /**
     * Position keys compared with equals in generateBannerViewContainer. They are public and
     * non-final, so reassigning one changes which strings match.
     */
    public static String POS_TOP, POS_TOP_LEFT, POS_TOP_RIGHT;
    public static String POS_BOTTOM, POS_BOTTOM_LEFT, POS_BOTTOM_RIGHT;

    static {
        POS_TOP = "Top";
        POS_TOP_LEFT = "Top_Left";
        POS_TOP_RIGHT = "Top_Right";

        POS_BOTTOM = "Bottom";
        POS_BOTTOM_LEFT = "Bottom_Left";
        POS_BOTTOM_RIGHT = "Bottom_Right";
    }

    /**
     * Removes the view from its current parent so it can be dropped or reattached; null or
     * parentless views are ignored.
     */
    public static void destroySelf(View view) {
        if (view == null) return;

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public static ViewGroup generateFullViewContainer(Activity target) {
        // The cast assumes the window's content root is a FrameLayout; the container is added on
        // top of the existing content.
        ViewGroup p = (FrameLayout) target.getWindow().getDecorView().findViewById(android.R.id.content);

        // view布局容器
        LinearLayout container = new LinearLayout(target);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.FILL_HORIZONTAL);
        // This second setGravity replaces the first, so children end up centred on both axes.
        container.setGravity(Gravity.CENTER);
        // FrameLayout converts these LinearLayout params into FrameLayout.LayoutParams when the
        // view is added, which is what lets the gravity casts in the banner method succeed.
        p.addView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        container.requestLayout();

        return container;
    }

    public static ViewGroup generateBannerViewContainer(Activity target, String align) {
        ViewGroup p = (FrameLayout) target.getWindow().getDecorView().findViewById(android.R.id.content);

        // view布局容器
        LinearLayout container = new LinearLayout(target);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.FILL_HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        // Full width but only as tall as its content, so gravity below decides whether the banner
        // sits at the top or bottom edge.
        p.addView(container, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Matching is exact and case-sensitive: "top" or any unknown string falls to the final
        // branch (bottom centre), and a null align throws.
        if (align.equals(POS_TOP)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (align.equals(POS_TOP_LEFT)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.LEFT | Gravity.TOP;
        } else if (align.equals(POS_TOP_RIGHT)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.TOP;
        } else if (align.equals(POS_BOTTOM)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else if (align.equals(POS_BOTTOM_LEFT)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;
        } else if (align.equals(POS_BOTTOM_RIGHT)) {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.RIGHT | Gravity.BOTTOM;
        } else {
            ((FrameLayout.LayoutParams)container.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        container.requestLayout();

        return container;
    }
}
