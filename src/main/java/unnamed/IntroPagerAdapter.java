/*
 * Supplies the three fixed slides of an intro pager, each with a Glide-loaded image, a title and a
 * line of text chosen by position. instantiateItem inflates a slide, adds it to the container and
 * returns the view itself as the page key. isViewFromObject matches that key by identity, and
 * destroyItem removes the same view.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevia.saveandrepost.photovideo.lite.R;

public class IntroPagerAdapter extends PagerAdapter {

    Context context;
    private static LayoutInflater inflater = null;

    public IntroPagerAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Fixed at three to match cases 0 to 2 in instantiateItem; no other position reaches the
        // switch.
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the layout's root layout parameters are not applied before
        // the view is added to the container.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_slide_intro, null);
        ImageView backgroundView = itemView.findViewById(R.id.iv_background);
        ImageView introView = itemView.findViewById(R.id.iv_intro);
        TextView titleView = itemView.findViewById(R.id.tv_title);
        TextView contentView = itemView.findViewById(R.id.tv_content);
        switch(position){
            case 0:
                Glide.with(context).load(R.drawable.tips1).into(introView);
                titleView.setText("COPY LINK");
                contentView.setText("Copy Photo/Video Link from Instagram");
                break;
            case 1:
                Glide.with(context).load(R.drawable.tips2).into(introView);
                titleView.setText("INSTANT SAVE …");
                contentView.setText("Photo/Video will be downloaded automatically");
                break;
            case 2:
                Glide.with(context).load(R.drawable.tips3).into(introView);
                titleView.setText("… & REPOST");
                contentView.setText("View your photo/video and repost easily");
                break;
        }
        // The page must be added to the container here; returning the same view lets
        // isViewFromObject and destroyItem find it again.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
