/*
 * Feeds a vertical list of plan features, where each row pairs the title at a position with the
 * icon at the same position and the row count is the number of titles. onCreateViewHolder inflates
 * a row and wraps it in an ItemHolder whose views ButterKnife binds. onBindViewHolder then fills
 * that row, or collapses it when the title is empty. Both arrays are kept as passed and read by
 * index.
 */
package com.selnevia.saveandrepost.photovideo.lite.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selnevia.saveandrepost.photovideo.lite.R;

public class PlanFeatureAdapter extends RecyclerView.Adapter {
    /**
     * Its length sets getItemCount, so featureIcons needs an entry at every position whose title
     * is non-empty.
     */
    private final String[] featureTitles;
    private final int[] featureIcons;

    private final Context context;

    class ItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_title)
        TextView tvTitle;

        ItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder(((ItemHolder) holder), position);
    }

    public PlanFeatureAdapter(Context context, int[] featureIcons, String[] featureTitles) {
        this.context = context;
        this.featureIcons = featureIcons;
        this.featureTitles = featureTitles;
    }


    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent without attaching gives the row RecyclerView.LayoutParams,
        // which bindItemHolder casts and resizes.
        final View view = inflater.inflate(R.layout.item_plan_feature, parent, false);
        return new ItemHolder(view);
    }

    public void bindItemHolder(@NonNull ItemHolder holder, int position) {
        String title = featureTitles[position];
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Holders are recycled, so both branches set visibility and size. A row collapsed to 0 by
        // 0 for an empty or null title must be restored to full width when it is reused for a
        // non-empty one.
        if (TextUtils.isEmpty(title)) {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;
            holder.itemView.setLayoutParams(params);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(params);
            holder.tvTitle.setText(title);
            holder.ivIcon.setImageResource(featureIcons[position]);
        }

    }

    @Override
    public int getItemCount() {
        return featureTitles.length;
    }
}
