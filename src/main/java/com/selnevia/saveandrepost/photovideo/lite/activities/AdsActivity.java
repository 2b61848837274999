/*
 * Shows a gift animation while a native ad loads under nTriggerKey, then reveals the ad in
 * adContainer. showAd has two callers, and timing decides which one fires. If the gift animation
 * has already stopped, the load callback shows the ad straight away. Otherwise the gift
 * animation's end listener shows it once isNativeAdLoaded reports it ready. If the native load
 * fails, an interstitial under pTriggerKey is tried instead, and the activity finishes whether
 * that succeeds or fails; refresh hides the ad, replays both animations and loads again, while
 * close only finishes.
 */
package com.selnevia.saveandrepost.photovideo.lite.activities;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.selnevia.saveandrepost.photovideo.lite.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import unnamed.AdLoadListener;
import unnamed.AdManager;

public class AdsActivity extends AppCompatActivity {

    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;
    @BindView(R.id.ad_container)
    RelativeLayout adContainer;
    @BindView(R.id.lightBoxAnimation)
    LottieAnimationView lightBoxAnimation;
    @BindView(R.id.giftAnimationView)
    LottieAnimationView giftAnimationView;

    /**
     * Ad slot keys, set once in onCreate before any AdManager call reads them; nTriggerKey goes to
     * the native ad calls and pTriggerKey to the interstitial fallback.
     */
    private String nTriggerKey;
    private String pTriggerKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_trigger);
        ButterKnife.bind(this);

        nTriggerKey = "n_trigger";
        pTriggerKey = "p_trigger";

        // The listener is attached before requestAd. If the animation ends before the load
        // finishes, isNativeAdLoaded is false here and the load callback shows the ad later, since
        // the animation is no longer running by then.
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (AdManager.isNativeAdLoaded(AdsActivity.this, nTriggerKey)) {
                    showAd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        requestAd();
    }

    private void requestAd() {
        AdManager.loadNativeAd(this, nTriggerKey, new AdLoadListener() {
            @Override
            public void onLoaded() {
                // wait for the gift animation to end before showing the ad
                if (!giftAnimationView.isAnimating()) {
                    showAd();
                }
            }

            @Override
            public void onFailed() {
                // A failed native load never reveals the ad layout; control moves to the
                // interstitial path, which finishes the activity on both of its outcomes.
                showFallback();
            }
        });
    }

    private void showAd() {
        // The container is made visible and starts fading in before showNativeAd fills
        // adContainer, so the ad appears together with the fade.
        revealAdLayout();
        AdManager.showNativeAd(this, nTriggerKey, adContainer, R.layout.layout_ad_trigger);
    }

    private void showFallback() {
        AdManager.loadInterstitial(this, pTriggerKey, new AdLoadListener(){
            @Override
            public void onLoaded() {
                AdManager.showInterstitial(AdsActivity.this, pTriggerKey);
                finish();
            }

            @Override
            public void onFailed() {
                Toast.makeText(AdsActivity.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Fades layoutContainer in over 300 ms and stops both Lottie views at once. They are set to
     * GONE only when the fade ends, so they stay visible while the container fades in.
     */
    private void revealAdLayout() {
        layoutContainer.setVisibility(View.VISIBLE);
        ViewAnimator.animate(layoutContainer)
                .fadeIn()
                .duration(300L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        lightBoxAnimation.setVisibility(View.GONE);
                        giftAnimationView.setVisibility(View.GONE);
                    }
                }).start();

        lightBoxAnimation.cancelAnimation();
        giftAnimationView.cancelAnimation();
    }

    /**
     * Undoes the reveal for a refresh: the container moves up 200 px while going from opaque to
     * transparent over 200 ms. Both animations are shown and restarted, so the gift animation's
     * end listener can present the next ad.
     */
    private void hideAdLayout() {
        ViewAnimator.animate(layoutContainer)
                .translationY(0.0F, -200.0F)
                .alpha(1.0F, 0.0F)
                .duration(200L)
                .start();
        lightBoxAnimation.setVisibility(View.VISIBLE);
        giftAnimationView.setVisibility(View.VISIBLE);

        lightBoxAnimation.playAnimation();
        giftAnimationView.playAnimation();
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means none, and the closing screen uses the platform fade-out; this is
        // called right after super.finish() so it applies to this exit.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick({R.id.iv_refresh, R.id.btn_close})
    public void onClicked(View view){
        switch (view.getId()){
            case R.id.btn_close:
                finish();
                break;
            // The old ad is hidden first, so the new one appears only when showAd reveals the
            // layout again; ids other than these two buttons fall to default and are ignored.
            case R.id.iv_refresh:
                hideAdLayout();
                requestAd();
                break;
            default:
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the views inflated in this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
