/*
 * Shows a user's photos as rounded, center-cropped images and forwards taps to a
 * UserImageClickListener. A tap on a photo passes the whole list and its index. When the photos
 * are the viewer's own, a delete button passes the photo id and index. The list is read on every
 * bind and never changed here, so deletions are left to the listener.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.UserImageClickListener;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class UserPhotosAdapter extends RecyclerView.Adapter<UserPhotosAdapter.UserHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Photo> photos = null;
    /**
     * Decides at bind time whether the delete buttons appear.
     */
    Boolean isSelf = false;
    Functions functions;
    private UserImageClickListener userImageClickListener;

    public UserPhotosAdapter(Context context, ArrayList<Photo> photos, UserImageClickListener userImageClickListener, Boolean isSelf) {
        this.context = context;
        this.photos = photos;
        this.functions = new Functions(context);
        this.mLayoutInflater = LayoutInflater.from(context);
        this.userImageClickListener = userImageClickListener;
        this.isSelf = isSelf;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mLayoutInflater.inflate(R.layout.imagelist_item, parent, false);
        return new UserHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final UserHolder holder, int position) {
        // The position is captured at bind time. The delete handler looks up the id at the
        // click-time position but still reports this captured index.
        final int imagePosition = holder.getAdapterPosition();

        // CenterCrop runs first so the image fills the cell, then RoundedCorners rounds the
        // cropped bitmap with a 24-pixel radius.
        RequestOptions requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(24));


        Glide.with(context).load(photos.get(holder.getAdapterPosition()).getUser_photo())
                .apply(requestOptions)
                .into(holder.userProfile);

        // Visibility is set in both branches because a recycled holder keeps whatever the previous
        // bind left.
        if (isSelf) {
            holder.imgDelete.setVisibility(View.VISIBLE);

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    userImageClickListener.onDeleteClicked(photos.get(holder.getAdapterPosition()).getId(), imagePosition);
                }
            });
        } else {
            holder.imgDelete.setVisibility(View.GONE);
        }

        holder.userProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener receives the adapter's own list object together with the bind-time
                // index.
                userImageClickListener.onImageClicked(photos, imagePosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return photos != null ? photos.size() : 0;
    }

    class UserHolder extends RecyclerView.ViewHolder {
        ImageView userProfile;
        ImageView imgDelete;

        public UserHolder(View itemView) {
            super(itemView);
            userProfile = itemView.findViewById(R.id.img_user_photo);
            imgDelete = itemView.findViewById(R.id.img_delete);
        }
    }
}
