/*
 * Stand-in for the ViewAnimator library, which no registry serves here. The app calls it under
 * single-letter names: ViewAnimator.a(views) gives a builder whose f() fades in (alpha 0 to 1),
 * b(from, to) animates translationY, c(from, to) animates alpha, a(long) sets the duration,
 * a(StopListener) is told when the animation ends, and c() starts it. Real property animations.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationCallbacks;

public class ViewAnimator {

    private ViewAnimator() {
    }

    /** Starts describing an animation of the given views. */
    public static AnimationBuilder a(View... views) {
        return new AnimationBuilder(views);
    }

    public static class AnimationBuilder {
        private final View[] views;
        private final List<Animator> animators = new ArrayList<>();
        private long duration = 300;
        private AnimationCallbacks.StopListener stopListener;

        AnimationBuilder(View[] views) {
            this.views = views != null ? views : new View[0];
        }

        private AnimationBuilder property(Property<View, Float> property, float from, float to) {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, property, from, to));
            }
            return this;
        }

        /** Fade in: alpha from 0 to 1. */
        public AnimationBuilder f() {
            return property(View.ALPHA, 0f, 1f);
        }

        /** translationY from, to. */
        public AnimationBuilder b(float from, float to) {
            return property(View.TRANSLATION_Y, from, to);
        }

        /** alpha from, to. */
        public AnimationBuilder c(float from, float to) {
            return property(View.ALPHA, from, to);
        }

        /** Duration in ms. */
        public AnimationBuilder a(long durationMs) {
            duration = durationMs;
            return this;
        }

        /** Told when the animation ends. */
        public AnimationBuilder a(AnimationCallbacks.StopListener listener) {
            stopListener = listener;
            return this;
        }

        /** Starts the animation. */
        public void c() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animators);
            set.setDuration(duration);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (stopListener != null) {
                        stopListener.onStop();
                    }
                }
            });
            set.start();
        }
    }
}
