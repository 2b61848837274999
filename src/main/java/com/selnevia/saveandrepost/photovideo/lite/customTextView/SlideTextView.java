package com.selnevia.saveandrepost.photovideo.lite.customTextView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.selnevia.saveandrepost.photovideo.lite.R;

/**
 * Draws one line of text with a bright band that sweeps across it, then pauses and repeats.
 */
@SuppressLint("DrawAllocation")
public class SlideTextView extends View {

    private String slideText = "Slide to Unlock";

    private int scrollTick = 0; // animation frame counter, advanced by the animation thread

    private int baselineOffset = 0; // offset by this many pixels after the Y-origin of the canvas
    /**
     * These are set when the enum loads, from the system display metrics rather than this view's
     * context.
     */
    private int gapPx = DensityUnit.dip.toPixels(1);    // 1 dp,  in pixels
    private int textSizePx = DensityUnit.sp.toPixels(18);// 18sp, in pixels

    private int textColor = Color.WHITE;
    private int cycleLength = 30;

    /**
     * Built on the thread that creates the view, so invalidate() runs there and not on the
     * animation thread.
     */
    private Handler redrawHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    private Paint paint = new Paint();
    private String paddedText;
    private String paddingSpaces;
    private Matrix shineMatrix;
    private float shineWidth;  //  0.0 - 1.0
    private float shineStep;
    private int baseColor;
    private int paddingWidth;
    private int textHeight;
    private int textWidth;
    private AnimationThread animationThread;


    public SlideTextView(Context context) {
        this(context, null);
    }

    public SlideTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSizePx);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MS-Light.otf"));
        Rect bounds = new Rect();
        paint.getTextBounds("A", 0, 1, bounds);
        // height minus bottom equals -top, the rise of "A" above the baseline. Adding gapPx puts
        // the cap top 1dp below the top padding.
        baselineOffset = bounds.height() - bounds.bottom + gapPx;

        // the text to display
        slideText = context.getString(R.string.slide_to_unlock);

        // we measure text width to determine total canvas width
        textWidth = (int) paint.measureText(slideText);
        textHeight = textSizePx;

        // the padding is an empty region around the text so the shine can start and end outside it
        paddingSpaces = "            ";
        paddingWidth = (int) paint.measureText(paddingSpaces);

        // determines the size of the shining area (smaller values create a thinner shine)
        shineWidth = textWidth / ((float) textWidth + paddingWidth * 2) / 3f;

        // padding spaces on either side of the main text
        paddedText = paddingSpaces + slideText + paddingSpaces;

        // how far the shine travels over one cycle
        shineStep = 1f + shineWidth * 2;

        // translucent base color of the text outside the shine
        baseColor = Color.parseColor("#AAFFFFFF");

        shineMatrix = new Matrix();
        // Rotating -90 degrees maps (0, textWidth) to (textWidth, 0), so the vertical gradient
        // runs along x.
        shineMatrix.setRotate(-90);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only views inflated from XML reach this, so one built in code never animates. The loop
        // ends only on interrupt, which a detach from the window sends.
        animationThread = new AnimationThread();
        animationThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view that comes back after a detach animates again.
        if (animationThread != null && animationThread.getState() == Thread.State.NEW) {
            animationThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationThread != null) {
            animationThread.interrupt();
            animationThread = new AnimationThread();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // e.g. 1, 2, 3 .. cycleLength, 1, 2, 3 .. cycleLength etc
        int effectiveScrollTick = (scrollTick % cycleLength) + 1;

        // 0.0 - 1.0 range (percentage of cycle completed)
        float position = effectiveScrollTick / (float) cycleLength;

        // begin shining before we reach the text
        position = position * shineStep - shineWidth;

        // float, int array of colors, float array of color resting position (0.0 - 1.0)
        Shader shader = new LinearGradient(0, 0, 0, textWidth, new int[]{baseColor, baseColor, textColor, baseColor, baseColor}, new float[]{-1, (position - shineWidth), position, (position + shineWidth), 2}, Shader.TileMode.CLAMP);

        shader.setLocalMatrix(shineMatrix);

        paint.setShader(shader);

        // draw canvas using padded text and linear gradient shader (as paint)
        canvas.drawText(paddedText, -paddingWidth + getPaddingLeft(), (getPaddingTop() + baselineOffset), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The size from super is replaced. Height is the text size in pixels, not the font's full
        // line height.
        setMeasuredDimension(textWidth + getPaddingLeft() + getPaddingRight(), textHeight + getPaddingTop() + getPaddingBottom());
    }

    enum DensityUnit {  // to convert dip to pixels and sp to pixels
        dip {
            @Override
            public int toPixels(float value) {
                return Math.round((displayMetrics.density * value));
            }
        },

        sp {
            @Override
            public int toPixels(float value) {
                return Math.round((displayMetrics.scaledDensity * value));
            }
        };

        public static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

        public abstract int toPixels(float value);
    }

    class AnimationThread extends Thread {
        public AnimationThread() {
            scrollTick = 0;
        }

        public void run() {
            try {
                while (true) {
                    sleep(40); // 25fps
                    // After every full cycle (30 ticks × 40 ms = 1.2 s of sweep) the shine rests
                    // 1.2 s.
                    if (scrollTick > 0 && scrollTick % cycleLength == 0)
                        sleep(1200);
                    Message message = redrawHandler.obtainMessage();
                    scrollTick = (1 + scrollTick);
                    message.sendToTarget();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
