/*
 * Connects a PlanFragment to its inflated layout and resources. The constructor finds each view by
 * id, stores it on the fragment, attaches the subscribe click handler and loads the six string
 * arrays from the view's context resources. unbind reverses the view side by nulling the view
 * fields and removing the click listener, and it leaves the arrays set.
 */
package com.selnevia.saveandrepost.photovideo.lite.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selnevia.saveandrepost.photovideo.lite.R;

import butterknife.internal.Utils;
import butterknife.internal.DebouncingOnClickListener;

public class PlanFragment_ViewBinding implements Unbinder {
  private PlanFragment target;

  /**
   * Kept separately so unbind can detach the click listener after the fragment's button field is
   * cleared.
   */
  private View subscribeView;

  @UiThread
  public PlanFragment_ViewBinding(final PlanFragment target, View source) {
    this.target = target;

    View view;
    target.tvPlanTitle = Utils.findRequiredViewAsType(source, R.id.tv_plan_title, "field 'tvPlanTitle'", TextView.class);
    target.layoutPlanPricesDetails = Utils.findRequiredViewAsType(source, R.id.layout_plan_prices_details, "field 'layoutPlanPricesDetails'", LinearLayout.class);
    target.layoutPlanPrices = Utils.findRequiredViewAsType(source, R.id.layout_plan_prices, "field 'layoutPlanPrices'", RelativeLayout.class);
    target.tvPurchasedInfo = Utils.findRequiredViewAsType(source, R.id.tv_purchased_info, "field 'tvPurchasedInfo'", TextView.class);
    // Looked up once as a plain View because it serves both the field and the click method;
    // castView then checks that it is an AppCompatButton.
    view = Utils.findRequiredView(source, R.id.bt_subscribe, "field 'btSubscribe' and method 'onSubscribeClicked'");
    target.btSubscribe = Utils.castView(view, R.id.bt_subscribe, "field 'btSubscribe'", AppCompatButton.class);
    subscribeView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // fast double tap calls onSubscribeClicked once and starts one billing connection.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubscribeClicked();
      }
    });
    target.recyclerViewPlan = Utils.findRequiredViewAsType(source, R.id.recycler_view_plan, "field 'recyclerViewPlan'", RecyclerView.class);
    target.tvPlanPrice = Utils.findRequiredViewAsType(source, R.id.tv_plan_price, "field 'tvPlanPrice'", TextView.class);
    target.tvPlanTime = Utils.findRequiredViewAsType(source, R.id.tv_plan_time, "field 'tvPlanTime'", TextView.class);
    target.tvPlanPriceExplain = Utils.findRequiredViewAsType(source, R.id.tv_plan_price_explain, "field 'tvPlanPriceExplain'", TextView.class);

    // The arrays come from the source view's context, so they follow that context's configuration,
    // such as its locale.
    Context context = source.getContext();
    target.planTitles = context.getResources().getStringArray(R.array.plan_titles);
    target.planPrices = context.getResources().getStringArray(R.array.plan_prices);
    target.planPricesExplain = context.getResources().getStringArray(R.array.plan_prices_explain);
    target.planSkus = context.getResources().getStringArray(R.array.plan_skus);
    target.planTimes = context.getResources().getStringArray(R.array.plan_times);
    target.planFeaturesArrays = context.getResources().getStringArray(R.array.plan_features_array_name);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanFragment target = this.target;
    // Nulling target first makes a second unbind throw instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPlanTitle = null;
    target.layoutPlanPricesDetails = null;
    target.layoutPlanPrices = null;
    target.tvPurchasedInfo = null;
    target.btSubscribe = null;
    target.recyclerViewPlan = null;
    target.tvPlanPrice = null;
    target.tvPlanTime = null;
    target.tvPlanPriceExplain = null;

    subscribeView.setOnClickListener(null);
    subscribeView = null;
  }
}
