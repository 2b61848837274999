/*
 * Connects AdsActivity to its inflated layout for ButterKnife, which locates this class by name
 * when the activity calls ButterKnife.bind(this). Construction writes the two RelativeLayouts and
 * two LottieAnimationViews into the activity's fields and sends taps on refresh and close to
 * AdsActivity.onClicked. unbind clears those fields and both listeners, and a second call throws
 * because target is already null.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.selnevia.saveandrepost.photovideo.lite.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AdsActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the end of unbind; the null check there relies on it.
     */
    private AdsActivity target;
    /**
     * Held only so unbind can detach the click listeners from these two views.
     */
    private View refreshButton;
    private View closeButton;

    @UiThread
    public AdsActivity_ViewBinding(final AdsActivity adsActivity, View source) {
        this.target = adsActivity;
        // Each lookup throws with the field name in its message if the view is absent or of the
        // wrong type, so layout errors show up when binding.
        adsActivity.layoutContainer =
                Utils.findRequiredViewAsType(source, R.id.layout_container, "field 'layoutContainer'", RelativeLayout.class);
        adsActivity.adContainer =
                Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'adContainer'", RelativeLayout.class);
        adsActivity.lightBoxAnimation =
                Utils.findRequiredViewAsType(source, R.id.lightBoxAnimation, "field 'lightBoxAnimation'", LottieAnimationView.class);
        adsActivity.giftAnimationView =
                Utils.findRequiredViewAsType(source, R.id.giftAnimationView, "field 'giftAnimationView'", LottieAnimationView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.iv_refresh, "method 'onClicked'");
        this.refreshButton = view;
        // The debouncing listener drops rapid repeat taps before they reach onClicked, so refresh
        // or close runs once per burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                adsActivity.onClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClicked'");
        this.closeButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                adsActivity.onClicked(clicked);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AdsActivity adsActivity = this.target;
        if (adsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        adsActivity.layoutContainer = null;
        adsActivity.adContainer = null;
        adsActivity.lightBoxAnimation = null;
        adsActivity.giftAnimationView = null;
        this.refreshButton.setOnClickListener(null);
        this.refreshButton = null;
        this.closeButton.setOnClickListener(null);
        this.closeButton = null;
        this.target = null;
    }
}
