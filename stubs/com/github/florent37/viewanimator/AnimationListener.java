/*
 * Stand-in for the ViewAnimator library's listeners, which no registry serves here: Stop is told
 * when an animation ends.
 */
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Stop {
        void onStop();
    }
}
