/*
 * Lists users as rows with an avatar and a name. Tapping a row opens ProfileActivity with that
 * user's UserInfo under the extra key USER_INFO. There is a single view type, 0, and setUsers
 * swaps in a new list and redraws every row.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selnevia.saveandrepost.photovideo.lite.R;
import com.selnevia.saveandrepost.photovideo.lite.activities.ProfileActivity;
import com.selnevia.saveandrepost.photovideo.lite.model.UserInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter{

    Context context;
    LayoutInflater inflater;
    ArrayList<UserInfo> users;

    public UserListAdapter(Context context, ArrayList<UserInfo> users) {
        this.context = context;
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position, so the switch always builds a
        // UserViewHolder.
        UserViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_user, parent, false);
                viewHolder = new UserViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final UserInfo user = users.get(position);
        // Uses the holder's own view type, which is the one it was created with.
        switch (holder.getItemViewType()){
            case 0 :
                UserViewHolder userViewHolder = (UserViewHolder) holder;
                Glide.with(context).load(user.getUrlPicProfile()).into(userViewHolder.avatarView);
                userViewHolder.nameView.setText(user.getUserName());
                // The listener is replaced on every bind and captures the user now at this
                // position, so a recycled row opens the right profile.
                userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ProfileActivity.class);
                        intent.putExtra("USER_INFO",  user);
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CircleImageView avatarView;
        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_user_icon);
            nameView = itemView.findViewById(R.id.tv_user_name);
        }
    }

    /**
     * Keeps the given list by reference; notifyDataSetChanged rebinds all rows, because no
     * per-item change is worked out.
     */
    public void setUsers(ArrayList<UserInfo> users) {
        this.users = users;
        notifyDataSetChanged();
    }
}
