/*
 * Checks SlideTextView's measured size and its shine animation with real drawing, since native
 * graphics mode makes bitmap pixels comparable. The first test measures, lays out and draws the
 * view, starts the shine through onFinishInflate, waits, and compares two renders. The second
 * finds the view's animation thread among all live threads, leaving out threads already running,
 * and follows it as the view is removed and added again.
 */
package com.selnevia.saveandrepost.photovideo.lite.customTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The "Slide to unlock" text with its sweeping shine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideTextViewTest {

  private static Bitmap draw(View view) {
    // The bitmap takes the laid-out size, so layout must come first; createBitmap throws on a zero
    // width or height.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void measuresItsTextAndMovesTheShineBetweenTwoDraws() throws Exception {
    SlideTextView view = new SlideTextView(RuntimeEnvironment.getApplication());
    view.setPadding(5, 3, 5, 3);
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    // 18 sp in pixels; with 3 px padding above and below, the expected height is that plus 6, and
    // the width must exceed five text heights.
    int textSize = Math.round(Resources.getSystem().getDisplayMetrics().scaledDensity * 18);
    assertEquals(textSize + 6, view.getMeasuredHeight());
    assertTrue(view.getMeasuredWidth() > textSize * 5);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    Bitmap before = draw(view);
    view.onFinishInflate();
    // Gives the shine thread time to move, then runs whatever is queued on the main looper before
    // drawing again.
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(before.sameAs(draw(view)));
  }

  /** The shine threads running now. */
  private static Set<Thread> shineThreads() {
    Set<Thread> threads = new HashSet<>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof SlideTextView.AnimationThread && thread.isAlive()) threads.add(thread);
    }
    return threads;
  }

  @Test
  public void theShineStopsWhenTheViewLeavesItsWindowAndStartsAgainWhenItComesBack()
      throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);
    // Shine threads from earlier tests may still be alive, so only new ones are counted.
    Set<Thread> others = shineThreads();
    SlideTextView view = new SlideTextView(activity);
    view.onFinishInflate();
    root.addView(view);
    Set<Thread> shine = shineThreads();
    shine.removeAll(others);
    assertEquals(1, shine.size());

    root.removeView(view);
    Thread first = shine.iterator().next();
    // Waits up to two seconds for the thread to end once the view has left its window.
    first.join(2000);
    assertFalse(first.isAlive());

    // Adding the view back must start exactly one fresh thread.
    root.addView(view);
    shine = shineThreads();
    shine.removeAll(others);
    assertEquals(1, shine.size());
    root.removeView(view);
  }
}
