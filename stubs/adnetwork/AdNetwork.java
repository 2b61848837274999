/*
 * Stand-in for an ad network's SDK, which no registry serves here: a request is filled at once
 * (the callback is posted on the main looper) with a placeholder ad whose headline names the
 * ad unit and whose show() opens a full-screen placeholder dialog. A test can make requests
 * fail with setFailing(true); the failure is posted the same way.
 */
package adnetwork;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    public interface Callback {
        void onFilled(Ad ad);

        void onFailed();
    }

    private static volatile boolean failing;

    private AdNetwork() {
    }

    /** Test hook: while true, requests answer onFailed(). */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public static void request(Context context, final String adUnitKey, final Callback callback) {
        final boolean fail = failing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onFailed();
                } else {
                    callback.onFilled(new Ad(adUnitKey));
                }
            }
        });
    }

    /** A placeholder ad. */
    public static final class Ad {
        private final String headline;

        Ad(String adUnitKey) {
            headline = "Ad: " + adUnitKey;
        }

        public String getHeadline() {
            return headline;
        }

        /** Shows the ad as a full-screen placeholder; a tap closes it. */
        public void show(Context context) {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            TextView text = new TextView(context);
            text.setText(headline);
            text.setGravity(Gravity.CENTER);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(text);
            dialog.show();
        }
    }
}
