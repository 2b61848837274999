package unnamed;

/**
 * Callbacks of ViewAnimator's animations.
 */
public class AnimationCallbacks {
  public interface StopListener {
    void onStop();
  }
}
