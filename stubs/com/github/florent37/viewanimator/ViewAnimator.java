/*
 * Stand-in for the ViewAnimator library, which no registry serves here: ViewAnimator.animate(views)
 * gives a builder whose fadeIn() fades in (alpha 0 to 1), translationY(values) and alpha(values)
 * animate those properties, duration(ms) sets the length, onStop(listener) is told when the
 * animation ends, and start() starts it. Real property animations.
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

public class ViewAnimator {

    private ViewAnimator() {
    }

    /** Starts describing an animation of the given views. */
    public static AnimationBuilder animate(View... views) {
        return new AnimationBuilder(views);
    }

    public static class AnimationBuilder {
        private final View[] views;
        private final List<Animator> animators = new ArrayList<>();
        private long duration = 300;
        private AnimationListener.Stop stopListener;

        AnimationBuilder(View[] views) {
            this.views = views != null ? views : new View[0];
        }

        private AnimationBuilder property(Property<View, Float> property, float... values) {
            for (View view : views) {
                animators.add(ObjectAnimator.ofFloat(view, property, values));
            }
            return this;
        }

        /** Fade in: alpha from 0 to 1. */
        public AnimationBuilder fadeIn() {
            return property(View.ALPHA, 0f, 1f);
        }

        public AnimationBuilder translationY(float... y) {
            return property(View.TRANSLATION_Y, y);
        }

        public AnimationBuilder alpha(float... alpha) {
            return property(View.ALPHA, alpha);
        }

        /** Duration in ms. */
        public AnimationBuilder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /** Told when the animation ends. */
        public AnimationBuilder onStop(AnimationListener.Stop listener) {
            stopListener = listener;
            return this;
        }

        /** Starts the animation. */
        public void start() {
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
