/*
 * Connects an ItemHolder to its row layout and later releases it: the constructor finds the icon
 * and title views in the inflated row and stores them on the holder, and unbind clears them.
 * unbind works once, because it nulls the target first and a second call throws
 * IllegalStateException.
 */
package com.selnevia.saveandrepost.photovideo.lite.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selnevia.saveandrepost.photovideo.lite.R;

import butterknife.internal.Utils;

public class PlanFeatureAdapter$ItemHolder_ViewBinding implements Unbinder {
  private PlanFeatureAdapter.ItemHolder target;

  @UiThread
  public PlanFeatureAdapter$ItemHolder_ViewBinding(PlanFeatureAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field if the id is absent or the view
    // has another type.
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'ivIcon'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlanFeatureAdapter.ItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
    target.tvTitle = null;
  }
}
