/*
 * Feeds a vertical list whose first row is a "recent" header and whose other rows are one album
 * per user, each row holding its own three-column grid of posts. getItemCount and getItemViewType
 * fix that shape: position 0 has view type 0 and is bound from itemPosts through
 * getRecentItems(6), and every later position has type 1 and is bound from users. Each bind builds
 * a fresh inner PostRecyclerAdapter for the row. Taps on the header open AllItemActivity, and taps
 * on a user row open ProfileActivity for that user. updateData swaps both lists and rebinds every
 * row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.activities.AllItemActivity;
import com.selnevia.saveandrepost.photovideo.lite.activities.ProfileActivity;
import com.selnevia.saveandrepost.photovideo.lite.model.ItemPost;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    ArrayList<UserInfo> users = new ArrayList<>();
    ArrayList<ItemPost> itemPosts = new ArrayList<>();

    private static String TAG = "AlbumRecyclerViewAdapter";

    /**
     * Keeps the given lists by reference rather than copying them, and creates the inflater once
     * so every onCreateViewHolder call reuses it.
     */
    public AlbumAdapter(Context context, ArrayList<UserInfo> users, ArrayList<ItemPost> itemPosts) {
        this.context = context;
        this.users = users;
        this.itemPosts = itemPosts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which only returns 0 or 1; any other value would
        // leave holder null.
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_album_recently, parent, false);
                holder = new RecentAlbumHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_album_user, parent, false);
                holder = new UserAlbumHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                RecentAlbumHolder recentAlbumHolder = (RecentAlbumHolder) holder;
                // The header shows at most six recent posts: with 10 posts getRecentItems(6) gives
                // the first 6, and with 4 posts it gives all 4.
                PostRecyclerAdapter postRecyclerAdapter = new PostRecyclerAdapter(context, getRecentItems(6), false);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
                recentAlbumHolder.recentList.setLayoutManager(gridLayoutManager);
                // Holders are recycled, so this bind can run many times on the same inner
                // RecyclerView; checking the count keeps a second spacing decoration from being
                // added on each rebind, which would stack the gaps.
                if (recentAlbumHolder.recentList.getItemDecorationCount() == 0)
                    recentAlbumHolder.recentList.addItemDecoration(new GridSpacingDecoration(3, 1, false, false));
                recentAlbumHolder.recentList.setAdapter(postRecyclerAdapter);

                // One listener serves both the "recent" title and the "view all" text, and both
                // open AllItemActivity with no extras.
                View.OnClickListener clickRecent = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_recent:
                            case R.id.tv_view_all:
                                context.startActivity(new Intent(context, AllItemActivity.class));
                                break;

                        }
                    }
                };
                recentAlbumHolder.viewAllView.setOnClickListener(clickRecent);
                recentAlbumHolder.recentView.setOnClickListener(clickRecent);

                break;
            case 1:
                // Row 0 is the recent-items header, so user rows are shifted by one
                final UserInfo user = users.get(position - 1);
                Log.e(TAG, "onBindViewHolder: " + user.getUserName());
                UserAlbumHolder userAlbumHolder = (UserAlbumHolder) holder;
                // Passes 3 to user.getListItem for the preview, laid out in the same three-column
                // grid with the same spacing guard as the header.
                PostRecyclerAdapter postRecyclerAdapterUser = new PostRecyclerAdapter(context, user.getListItem(3), false);
                GridLayoutManager gridLayoutManagerUser = new GridLayoutManager(context, 3);
                userAlbumHolder.albumList.setLayoutManager(gridLayoutManagerUser);
                if (userAlbumHolder.albumList.getItemDecorationCount() == 0)
                    userAlbumHolder.albumList.addItemDecoration(new GridSpacingDecoration(3, 1, false, false));
                userAlbumHolder.albumList.setAdapter(postRecyclerAdapterUser);

                Glide.with(context).load(user.getUrlPicProfile()).into(userAlbumHolder.userIconView);
                userAlbumHolder.userNameView.setText(user.getUserName());

                // All three tappable views open ProfileActivity with the captured user under the
                // "USER_INFO" extra; the name and icon case falls through to default, which only
                // breaks. putExtra accepting it means UserInfo is Serializable or Parcelable.
                View.OnClickListener clickUser = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.tv_view_all: {
                                Log.e(TAG, "onClick: tvViewAll");
                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("USER_INFO", user);
                                context.startActivity(intent);
                                break;
                            }
                            case R.id.tv_user_name:
                            case R.id.iv_user_icon: {
                                Intent intent = new Intent(context, ProfileActivity.class);
                                intent.putExtra("USER_INFO", user);
                                context.startActivity(intent);
                            }
                            default:
                                break;

                        }
                    }
                };

                userAlbumHolder.viewAllView.setOnClickListener(clickUser);
                userAlbumHolder.userNameView.setOnClickListener(clickUser);
                userAlbumHolder.userIconView.setOnClickListener(clickUser);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header: with 2 users the list has 3 rows, and positions 1 and 2
        // bind users 0 and 1. With no users the header row is still shown.
        return users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a user row.
        if (position == 0) return 0;
        return 1;
    }

    /**
     * When enough posts exist, a new list with the first numberOfItem posts is returned; otherwise
     * the adapter's own itemPosts list itself is returned. A numberOfItem of zero or less gives an
     * empty list, since the loop never runs.
     */
    public ArrayList<ItemPost> getRecentItems(int numberOfItem) {
        ArrayList<ItemPost> recentItems = new ArrayList<>();
        if (numberOfItem <= itemPosts.size()) {
            for (int i = 0; i < numberOfItem; i++) {
                recentItems.add(itemPosts.get(i));
            }
        } else {
            recentItems = itemPosts;
        }
        return recentItems;
    }

    /**
     * notifyDataSetChanged rebinds every row, so every inner adapter is rebuilt from the new
     * lists.
     */
    public void updateData(ArrayList<UserInfo> users, ArrayList<ItemPost> recents) {
        this.itemPosts = recents;
        this.users = users;
        notifyDataSetChanged();
    }

    public class RecentAlbumHolder extends RecyclerView.ViewHolder {
        RecyclerView recentList;
        TextView viewAllView;
        TextView recentView;

        public RecentAlbumHolder(View itemView) {
            super(itemView);
            recentList = itemView.findViewById(R.id.recently_recyclerview);
            viewAllView = itemView.findViewById(R.id.tv_view_all);
            recentView = itemView.findViewById(R.id.tv_recent);
        }
    }

    /**
     * The header layout uses the same tv_view_all id, so clickRecent and clickUser both switch on
     * that id but start different activities.
     */
    public class UserAlbumHolder extends RecyclerView.ViewHolder {
        RecyclerView albumList;
        TextView userNameView;
        TextView viewAllView;
        CircleImageView userIconView;

        public UserAlbumHolder(View itemView) {
            super(itemView);
            albumList = itemView.findViewById(R.id.user_album_recyclerview);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            userIconView = itemView.findViewById(R.id.iv_user_icon);
            viewAllView = itemView.findViewById(R.id.tv_view_all);
        }
    }
}
