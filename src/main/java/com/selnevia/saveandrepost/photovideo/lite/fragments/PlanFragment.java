/*
 * Shows one subscription plan, chosen by the position argument, and runs the purchase of that
 * plan's product id. onCreateView binds views and resource arrays, reads the position, fills the
 * plan header and feature list, and sets the subscribe button from the stored purchase. A click
 * connects a new BillingClient, launches the subscription flow, verifies the returned signature
 * and stores the purchase under PREF_PLAN_PURCHASED. After SubscriptionUpdater calls back, it
 * posts a PurchaseEvent. Started instances are registered on EventBus, so each started plan page
 * refreshes its button from the same stored purchase.
 */
package com.selnevia.saveandrepost.photovideo.lite.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.billingclient.api.BillingClient;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.adapters.PlanFeatureAdapter;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BillingStateListener;
import unnamed.PurchaseFlowParams;
import unnamed.PurchaseInfo;
import unnamed.PurchaseUpdateListener;
import unnamed.PurchaseVerifier;
import unnamed.SubscriptionUpdater;

public class PlanFragment extends Fragment {


    @BindView(R.id.tv_plan_title)
    TextView tvPlanTitle;
    @BindView(R.id.layout_plan_prices_details)
    LinearLayout layoutPlanPricesDetails;
    @BindView(R.id.layout_plan_prices)
    RelativeLayout layoutPlanPrices;
    @BindView(R.id.tv_purchased_info)
    TextView tvPurchasedInfo;
    @BindView(R.id.bt_subscribe)
    AppCompatButton btSubscribe;
    @BindView(R.id.recycler_view_plan)
    RecyclerView recyclerViewPlan;
    @BindView(R.id.tv_plan_price)
    TextView tvPlanPrice;
    @BindView(R.id.tv_plan_time)
    TextView tvPlanTime;
    @BindView(R.id.tv_plan_price_explain)
    TextView tvPlanPriceExplain;

    /**
     * Index into every per-plan array below. planColors and planBackgrounds have three entries, so
     * it must be 0 to 2 or bindPlanData throws ArrayIndexOutOfBoundsException.
     */
    private int position;

    private final int[] planColors = new int[]{
            R.color.plan_lite,
            R.color.plan_medium,
            R.color.plan_ultimate
    };

    private final int[] planBackgrounds = new int[]{
            R.drawable.bg_premium_lite_bg,
            R.drawable.bg_premium_medium_bg,
            R.drawable.bg_premium_ultimate_bg,
    };

    /**
     * Shared by every plan's feature list. The adapter reads icons by row, so a list can show at
     * most four non-empty feature titles.
     */
    private final int[] planIcons = new int[]{
            R.drawable.ic_pre_save,
            R.drawable.ic_pre_removeads,
            R.drawable.ic_no_smartlock,
            R.drawable.ic_pre_support
    };


    @BindArray(R.array.plan_titles)
    String[] planTitles;

    @BindArray(R.array.plan_prices)
    String[] planPrices;

    @BindArray(R.array.plan_prices_explain)
    String[] planPricesExplain;

    @BindArray(R.array.plan_skus)
    String[] planSkus;

    /**
     * Holds array resource names, not ids. bindPlanData resolves the name at position with
     * getIdentifier.
     */
    @BindArray(R.array.plan_features_array_name)
    String[] planFeaturesArrays;

    @BindArray(R.array.plan_times)
    String[] planTimes;


    Unbinder unbinder;
    ProgressDialog progressDialog;


    /**
     * Keeps the position in the arguments bundle rather than a field, so it survives the fragment
     * being recreated from saved state.
     */
    public static PlanFragment newInstance(int position) {

        Bundle bundle = new Bundle();
        bundle.putInt("POSITION", position);
        PlanFragment planFragment = new PlanFragment();
        planFragment.setArguments(bundle);
        return planFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        // Binding must come before bindPlanData, because the view fields and the @BindArray arrays
        // are only set here.
        unbinder = ButterKnife.bind(this, view);
        position = getArguments().getInt("POSITION");
        bindPlanData();
        return view;
    }

    private void bindPlanData() {
        tvPlanTitle.setText(planTitles[position]);
        tvPlanTitle.setBackgroundResource(planBackgrounds[position]);
        layoutPlanPrices.setBackgroundResource(planColors[position]);
        tvPlanPrice.setText(planPrices[position]);
        tvPlanTime.setText(planTimes[position]);
        tvPlanPriceExplain.setText(planPricesExplain[position]);

        // getIdentifier returns 0 when no array has that name, and getStringArray then throws
        // Resources.NotFoundException.
        int id = getResources().getIdentifier(planFeaturesArrays[position], "array", getContext().getPackageName());

        String[] features = getResources().getStringArray(id);
        PlanFeatureAdapter planFeatureAdapter = new PlanFeatureAdapter(getContext(), planIcons, features);
        recyclerViewPlan.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerViewPlan.setAdapter(planFeatureAdapter);
        updatePurchaseState();

    }

    private void updatePurchaseState() {
        // Hawk holds at most one value under this key, written by onSubscribeClicked. With none
        // stored, the button and the info text keep their layout visibility.
        PurchaseInfo data = Hawk.get("PREF_PLAN_PURCHASED");
        if (data != null) {
            // For example, if the stored sku equals planSkus[1], page 1 shows the purchased text
            // and hides the button, while pages 0 and 2 still show it.
            if (TextUtils.equals(data.getSku(), planSkus[position])) {
                tvPurchasedInfo.setVisibility(View.VISIBLE);
                btSubscribe.setVisibility(View.GONE);
            } else {
                tvPurchasedInfo.setVisibility(View.GONE);
                btSubscribe.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so only started pages receive
        // PurchaseEvents.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPurchasesUpdated(PurchaseEvent event) {
        updatePurchaseState();
    }

    @OnClick({R.id.bt_subscribe})
    void onSubscribeClicked() {
        // Captured before the asynchronous callbacks so they use this page's sku.
        final String sku = planSkus[position];
        final BillingClient billingClient = BillingClient.newBuilder(getContext())
                .setListener(new PurchaseUpdateListener() {
                    @Override
                    public void onPurchasesUpdated(int responseCode, @Nullable List<PurchaseInfo> purchases) {
                        if (responseCode == BillingClient.BillingResponse.OK) {
                            Log.e("PlanFragment", "onPurchasesUpdated: responseCode= OK");
                            try {
                                // purchases.get(0) throws on a null or empty list. That and a
                                // failed signature check both land in the catch below and show the
                                // error toast.
                                PurchaseInfo data = purchases.get(0);
                                if (verifyPurchase(data.getSignedData(), data.getSignature())) {

                                    //save purchased
                                    Hawk.put("PREF_PLAN_PURCHASED", data);

                                    //update subscribe status
                                    showProgress();
                                    // The purchase is stored before this update runs. The callback
                                    // then checks that the key is still present before posting the
                                    // event and reporting success, and shows the error toast
                                    // otherwise.
                                    SubscriptionUpdater.update(data, new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgress();
                                            if (Hawk.contains("PREF_PLAN_PURCHASED")) {
                                                EventBus.getDefault().post(new PurchaseEvent());
                                                Toast.makeText(getContext(), R.string.subscription_success, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_LONG).show();

                                            }
                                        }
                                    });


                                } else {
                                    // Thrown only to reach the shared catch, so a signature
                                    // mismatch gets the same toast as any other failure.
                                    throw new Exception("Error Purchase Sig");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }

                        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
                            Log.e("PlanFragment", "onPurchasesUpdated: USER_CANCELED");
                        } else {
                            Log.e("PlanFragment", "onPurchasesUpdated: UNDEFINED ERROR");
                        }
                    }
                }).build();


        // Setup runs asynchronously. The flow launches only after an OK setup code, and any other
        // code shows the unsupported-device toast.
        billingClient.startConnection(new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                try {
                    if (billingResponseCode == BillingClient.BillingResponse.OK) {
                        Log.e("PlanFragment", "onBillingSetupFinished: OK");
                        PurchaseFlowParams.Builder params = PurchaseFlowParams.newBuilder()
                                .setSku(sku)
                                .setType("subs");

                        // The result of this flow arrives in the PurchaseUpdateListener given to
                        // the builder above.
                        billingClient.launchBillingFlow(getActivity(), params.build());
                    } else {
                        Toast.makeText(getContext(), R.string.device_not_support, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("PlanFragment", "onBillingServiceDisconnected: ");
            }
        });
    }

    /**
     * Guarded by isAdded because getContext is null once the fragment is detached. An already
     * showing dialog is dismissed and shown again, so one dialog is reused rather than stacked.
     */
    private void showProgress() {
        try {
            if (isAdded()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setTitle(R.string.loading);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideProgress() {
        try {
            if (isAdded() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates the signature check to PurchaseVerifier with the embedded key; an IOException from
     * it counts as an unverified purchase.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            String key = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmsHTyOXfT39rYYCYs2VQsRm7bGGe8XxhqrwTySFuFJkcc4JOrRcRaZz8PFJE1Cj1CTzPUvTYWdu7Fay4RkKVPANnn3qUZ7Fgs72+y79BYOOPWwKVfMw/xC66H5sF00wCiFS4C4Zv4JrvZ59o69vvG790cSWzb+GClmq/SloTNgNDWBE0wsFXoY4HXdwB41GcW1ZiZU8etoKV4INd4seXiV4hDKFlS8GThIXJlUdhX/BVFT3zWLzFA9SYHwg3HTINSldjUraAs5arMkZg51VptFlhMLrzEZ8bavc3GVbAQqt/rtzrB1Vh7K04fBKy8seu5HpRfP+vVAyOMfT4xnYANQIDAQAB";

            return PurchaseVerifier.verifyPurchase(key, signedData, signature);
        } catch (IOException e) {
            Log.e("PlanFragment", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and the click listener; calling the unbinder a second time
        // throws.
        unbinder.unbind();
    }

    /**
     * Carries no data, because receivers re-read the stored purchase. The private constructor
     * keeps creation inside PlanFragment.
     */
    class PurchaseEvent {
        private PurchaseEvent() {
        }
    }
}
