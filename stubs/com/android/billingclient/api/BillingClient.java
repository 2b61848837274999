/*
 * Stand-in for the Play Billing library's BillingClient, which no registry serves here: a
 * billing service that answers unpaid. startConnection reports OK; a launched flow answers the
 * listener USER_CANCELED with no purchases, unless a test called answerNextFlowWith(purchases)
 * first, in which case that next flow alone answers OK with those purchases. No default
 * purchase, no key.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.BillingStateListener;
import unnamed.PurchaseFlowParams;
import unnamed.PurchaseInfo;
import unnamed.PurchaseUpdateListener;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        /** The flow could not be launched (no activity or no SKU). */
        int ERROR = 6;
    }

    private static List<PurchaseInfo> nextFlowAnswer;

    private final PurchaseUpdateListener listener;

    private BillingClient(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    /** The context is not needed by this stand-in. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next launched flow (only that one) answers OK with these purchases. */
    public static synchronized void answerNextFlowWith(List<PurchaseInfo> purchases) {
        nextFlowAnswer = purchases != null ? new ArrayList<>(purchases) : null;
    }

    private static synchronized List<PurchaseInfo> takeNextFlowAnswer() {
        List<PurchaseInfo> answer = nextFlowAnswer;
        nextFlowAnswer = null;
        return answer;
    }

    public void startConnection(BillingStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    /** Returns whether the flow launched; its outcome goes to the purchase listener. */
    public int launchBillingFlow(Activity activity, PurchaseFlowParams params) {
        if (activity == null || params == null || params.getSku() == null) {
            return BillingResponse.ERROR;
        }
        List<PurchaseInfo> purchases = takeNextFlowAnswer();
        if (listener != null) {
            listener.onPurchasesUpdated(
                    purchases != null ? BillingResponse.OK : BillingResponse.USER_CANCELED, purchases);
        }
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchaseUpdateListener listener;

        private Builder() {
        }

        public Builder setListener(PurchaseUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
