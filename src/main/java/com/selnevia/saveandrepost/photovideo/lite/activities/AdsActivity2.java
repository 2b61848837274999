/*
 * Runs the same gift-then-ad flow as AdsActivity, with the same activity_ads_trigger layout, but
 * under the keys "n_trigger_lock" and "p_trigger_lock". requestAd asks AdManager for the native
 * ad, and showAd is reached either from that callback when the gift animation is idle or from the
 * animation's end listener when the ad is already loaded. A failed native load switches to an
 * interstitial, and the activity closes after that shows or fails too. The refresh button hides
 * the ad layout, restarts the animations and loads again; close just ends the screen.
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

public class AdsActivity2 extends AppCompatActivity {

    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;
    @BindView(R.id.ad_container)
    RelativeLayout adContainer;
    @BindView(R.id.lightBoxAnimation)
    LottieAnimationView lightBoxAnimation;
    @BindView(R.id.giftAnimationView)
    LottieAnimationView giftAnimationView;

    /**
     * Both keys are assigned in onCreate before requestAd runs; every AdManager call in this class
     * reads them from these fields.
     */
    private String nTriggerKey;
    private String pTriggerKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_trigger);
        ButterKnife.bind(this);

        nTriggerKey = "n_trigger_lock";
        pTriggerKey = "p_trigger_lock";

        // Registered before the first load so that whichever finishes last, the animation or the
        // load, triggers showAd. If the ad is still loading when the animation ends, this branch
        // does nothing and the load callback handles it.
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (AdManager.isNativeAdLoaded(AdsActivity2.this, nTriggerKey)) {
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
                // The native ad layout is never revealed on this path; showFallback ends the
                // activity both after showing the interstitial and after a second failure.
                showFallback();
            }
        });
    }

    private void showAd() {
        // Reveal comes first so the ad placed into adContainer becomes visible as the container
        // fades in.
        revealAdLayout();
        AdManager.showNativeAd(this, nTriggerKey, adContainer, R.layout.layout_ad_trigger);
    }

    private void showFallback() {
        AdManager.loadInterstitial(this, pTriggerKey, new AdLoadListener(){
            @Override
            public void onLoaded() {
                AdManager.showInterstitial(AdsActivity2.this, pTriggerKey);
                finish();
            }

            @Override
            public void onFailed() {
                Toast.makeText(AdsActivity2.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Container fade-in takes 300 ms; the two Lottie views are stopped immediately but hidden with
     * GONE only in onStop, so they remain on screen until the fade completes.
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
     * Slides the container up 200 px and fades it to transparent over 200 ms, then shows and
     * replays both animations. The gift animation's end listener then gets another chance to show
     * the reloaded ad.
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
        // 0 leaves the next screen without an enter animation, and the platform fade_out plays for
        // this one; it follows super.finish() so it affects this exit.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick({R.id.iv_refresh, R.id.btn_close})
    public void onClicked(View view){
        switch (view.getId()){
            case R.id.btn_close:
                finish();
                break;
            // Hiding precedes requestAd so the previous ad is out of view until showAd reveals the
            // new one; any other id reaches default and does nothing.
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
        // Calligraphy wraps the base context here so fonts are handled for every view this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
