/*
 * Blurs a bitmap through a builder. with(context) makes a BlurBuilder; radius, sampling, async and
 * from set its fields in any order; into does all the work at once on the calling thread. from
 * must be called before into, since blur reads the source size. The blur scales down a mutable
 * copy and runs two one-axis box passes, rows then columns, which together average a square
 * window.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Blurs a bitmap: scales it down by the sampling, box-blurs it by the radius, shows it in an
 * ImageView and hands it to the callback, if one is given.
 */
public class BlurHelper {

    public static BlurBuilder with(Context context) {
        return new BlurBuilder(context);
    }

    public static class BlurBuilder {

        public interface BlurCallback {
            void onBlurReady(BitmapDrawable drawable);
        }

        private final Context context;
        private int radius = 1;
        /**
         * Both sides are divided by this in blur: 1 keeps the full size, and 0 would divide by
         * zero.
         */
        private int sampling = 1;
        private BlurCallback callback;
        private Bitmap source;

        BlurBuilder(Context context) {
            this.context = context;
        }

        public BlurBuilder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public BlurBuilder sampling(int sampling) {
            this.sampling = sampling;
            return this;
        }

        public BlurBuilder async(BlurCallback callback) {
            this.callback = callback;
            return this;
        }

        public BlurBuilder from(Bitmap bitmap) {
            this.source = bitmap;
            return this;
        }

        public void into(ImageView imageView) {
            // The callback runs right after the drawable is set, on the same thread, before into
            // returns.
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), blur());
            imageView.setImageDrawable(drawable);
            if (callback != null) callback.onBlurReady(drawable);
        }

        private Bitmap blur() {
            // A 1080x720 source with sampling 4 becomes 270x180; Math.max keeps each side at least
            // one pixel.
            int width = Math.max(1, source.getWidth() / sampling);
            int height = Math.max(1, source.getHeight() / sampling);
            // The copy is a mutable ARGB_8888 bitmap, which setPixels needs.
            Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true)
                    .copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            pixels = boxBlur(boxBlur(pixels, width, height, 1, width), width, height, width, 1);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        /**
         * Averages each pixel with its radius neighbours along one axis: step 1 along rows,
         * step width along columns.
         */
        private int[] boxBlur(int[] in, int width, int height, int step, int lineStep) {
            int[] out = new int[in.length];
            int lines = step == 1 ? height : width;
            int length = step == 1 ? width : height;
            for (int line = 0; line < lines; line++) {
                int start = line * lineStep;
                for (int i = 0; i < length; i++) {
                    int a = 0, r = 0, g = 0, b = 0, n = 0;
                    // The window is clipped at the line ends, so n shrinks there: with radius 2, i
                    // = 0 averages indexes 0 to 2, so n = 3.
                    for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                        int c = in[start + k * step];
                        // The unsigned shift keeps alpha in 0 to 255 instead of extending the sign
                        // bit.
                        a += c >>> 24;
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                    out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                }
            }
            return out;
        }
    }
}
