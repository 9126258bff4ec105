/*
 * Binds interaction_item rows from a list of InterActionResponse entries, loading each picture
 * with Glide into a circular image view. Click handlers are created on each bind and capture the
 * bound entry, so the shared InteractionItemListener receives the object itself rather than a
 * position. The list is held by reference and only read.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.interfaces.InteractionItemListener;
import com.ellebex.ellebex.models.InterActionResponse;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * List of users from interaction responses. Row taps are passed to
 * InteractionItemListener.userClicked, taps on a row's call icon to callClicked.
 */
public class InterActionAdapter extends RecyclerView.Adapter<InterActionAdapter.InteractionViewHolder> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private ArrayList<InterActionResponse> interActionResponses;
    /**
     * This must be non-null before rows are tapped, since both click handlers call it without a
     * check.
     */
    InteractionItemListener interactionItemListener;

    public InterActionAdapter(Context mContext, ArrayList<InterActionResponse> interActionResponses
    ,InteractionItemListener interactionItemListener) {
        this.mContext = mContext;
        this.interActionResponses = interActionResponses;
        this.interactionItemListener = interactionItemListener;
        layoutInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Looks up the row's views once per inflated item: the circular picture, the name, the call
     * icon and the layout that receives row taps.
     */
    class InteractionViewHolder extends RecyclerView.ViewHolder {
        CircleImageView userImage;
        TextView userName;
        ImageView imgCall;

        ConstraintLayout mainLayout;

        public InteractionViewHolder(View itemView) {
            super(itemView);
            userImage = itemView.findViewById(R.id.img_user);
            userName = itemView.findViewById(R.id.tv_user_name);
            imgCall = itemView.findViewById(R.id.img_call);
            mainLayout = itemView.findViewById(R.id.interaction_main_layout);
        }
    }

    @NonNull
    @Override
    public InteractionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.interaction_item, parent, false);
        return new InteractionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull InteractionViewHolder holder, int position) {
        // The entry is looked up by getAdapterPosition, the holder's current position in the
        // adapter, rather than by the position argument.
        final InterActionResponse interaction = interActionResponses.get(holder.getAdapterPosition());

        // A null entry binds nothing and sets no click listeners on the holder.
        if (interaction != null ) {
            // A null picture clears the image, so a reused row does not keep the one it showed
            // before.
            if (interaction.getUser_profile_picture()!=null){
                Glide.with(mContext).load(interaction.getUser_profile_picture()).into(holder.userImage);
            } else {
                // Clearing through Glide cancels any load still pending for this view, so a late
                // result from an earlier bind cannot overwrite the cleared image.
                Glide.with(mContext).clear(holder.userImage);
                holder.userImage.setImageDrawable(null);
            }

            // A null name leaves the text view untouched.
            if (interaction.getUser_name()!=null){
                holder.userName.setText(interaction.getUser_name());
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionItemListener.userClicked(interaction);
                }
            });

            // The call icon has its own listener, so a tap on it goes to callClicked instead of
            // the row's userClicked.
            holder.imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    interactionItemListener.callClicked(interaction);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return interActionResponses != null ? interActionResponses.size() : 0;
    }

}
