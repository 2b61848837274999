package com.selnevia.saveandrepost.photovideo.lite.customTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 17: the "Slide to unlock" text with its sweeping shine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideTextViewTest {

  private static Bitmap draw(View view) {
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Test
  public void measuresItsTextAndMovesTheShineBetweenTwoDraws() throws Exception {
    SlideTextView view = new SlideTextView(RuntimeEnvironment.getApplication());
    view.setPadding(5, 3, 5, 3);
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    int textSize = Math.round(Resources.getSystem().getDisplayMetrics().scaledDensity * 18);
    assertEquals(textSize + 6, view.getMeasuredHeight());
    assertTrue(view.getMeasuredWidth() > textSize * 5);
    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

    Bitmap before = draw(view);
    view.onFinishInflate();
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(before.sameAs(draw(view)));
  }
}
