/*
 * Binds a list of users to grid cells showing name, age, online status, photo count and profile
 * picture, and draws any null entry in the list as a progress-bar footer. The adapter holds the
 * caller's list object itself, so the caller appends or removes entries and then calls addNewItem
 * or removeProgressBar to announce the change. getItemViewType picks the row kind for each entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only user rows. A
 * tap on a user's picture is passed to the ItemClickListener with that user.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.enums.Enums;
import com.ellebex.ellebex.interfaces.ItemClickListener;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class OnlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener itemClickListener;
    /**
     * This is the same list object the caller passed in, not a copy. A null element marks the
     * loading footer, and it must sit at the end for removeProgressBar to drop it.
     */
    private ArrayList<User> users = null;
    private Context context;
    private LayoutInflater mLayoutInflater;
    Functions functions;


    public OnlineAdapter(Context context, ArrayList<User> users, ItemClickListener itemClickListener) {
        this.users = users;
        this.context = context;
        this.functions = new Functions(this.context);
        this.itemClickListener = itemClickListener;
        mLayoutInflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than ITEM gets the footer layout, and getItemViewType returns ITEM
        // only for non-null entries.
        if (viewType == Enums.AdapterViewTypes.ITEM.getValue()) {

            View view = mLayoutInflater.inflate(R.layout.online_list_item, parent, false);
            viewHolder = new UserViewHolder(view);
        } else {

            View view = mLayoutInflater.inflate(R.layout.only_progressbar, parent, false);
            viewHolder = new FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UserViewHolder) {
            final User user = users.get(holder.getAdapterPosition());

            UserViewHolder userHolder = (UserViewHolder) holder;
            String age = functions.calculationAge(user.getUser_age());
            // A null or empty age hides the view with GONE, so it takes no space in the cell.
            if (age != null && !age.isEmpty()) {
                userHolder.userAge.setText(age);
                userHolder.userAge.setVisibility(View.VISIBLE);
            } else {
                userHolder.userAge.setVisibility(View.GONE);
            }


            // Only the status string "2" counts as online. Any other value shows the offline text
            // with the red dot.
            if (user.getUser_status().equals("2")) {
                userHolder.tvOnline.setText(context.getResources().getString(R.string.title_online));
                userHolder.tvOnline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.green_circular, 0, 0, 0);

            } else {
                userHolder.tvOnline.setText(context.getResources().getString(R.string.offline));
                userHolder.tvOnline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.red_circular, 0, 0, 0);
            }

            // A missing photo count shows as "0".
            userHolder.tvPhotoCount.setText(user.getPhoto_count() != null ? user.getPhoto_count() : "0");
            userHolder.userName.setText(user.getUser_name());

            // ALL keeps both the fetched image and its decoded result in Glide's disk cache, so
            // scrolling back to a cell does not fetch it again.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(context).load(user.getUser_profile_picture())
                    .apply(requestOptions)
                    .into(userHolder.userImage);

            // A new listener replaces the one from any earlier bind of this recycled holder, so
            // each tap reports the user bound last.
            userHolder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) itemClickListener.itemClicked(user);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return (users.get(position) == null ? Enums.AdapterViewTypes.LOADING : Enums.AdapterViewTypes.ITEM).getValue();
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        protected TextView userName;
        protected ImageView userImage;
        protected TextView userAge;
        protected TextView tvOnline;
        protected TextView tvPhotoCount;

        public UserViewHolder(View itemView) {
            super(itemView);
            this.userName = itemView.findViewById(R.id.tv_user_name);
            this.userAge = itemView.findViewById(R.id.tv_user_age);
            this.userImage = itemView.findViewById(R.id.img_user);
            this.tvOnline = itemView.findViewById(R.id.tv_online);
            this.tvPhotoCount = itemView.findViewById(R.id.tv_photo_count);
        }
    }

    // The item is expected to be already appended to the shared list by the caller.
    public void addNewItem(User user) {
        // Only the last index is announced, so each call must follow exactly one append. With 11
        // entries it reports an insert at position 10.
        notifyItemInserted(users.size() - 1);
    }

    public void removeProgressBar() {

        // Removes whatever entry is last, and callers rely on that being the null footer. An empty
        // list gives -1, and then nothing is removed.
        int lastIndex = users.size() - 1;

        if (lastIndex > -1) {
            users.remove(lastIndex);
            notifyItemRemoved(lastIndex);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }
}
