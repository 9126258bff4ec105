/*
 * RecyclerView adapter that shows call records, one row per Call, with avatar, name, formatted
 * duration, date and a direction icon. The direction comes from the callType string given to the
 * constructor, so one adapter instance shows either all outgoing or all incoming calls. Row taps
 * are handed to the OnClickItemlistener with the tapped Call.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Call;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class CallAdapter extends RecyclerView.Adapter<CallAdapter.CallViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Call> calls;
    private OnClickItemlistener onClickItemlistener;
    Functions functions;
    /**
     * "1" selects the outgoing icon in onBindViewHolder; any other value, including the default
     * empty string, gives the incoming icon.
     */
    String  callType="";

    public CallAdapter(Context context, ArrayList<Call> calls, OnClickItemlistener onClickItemlistener,String callType) {
        this.context = context;
        this.calls = calls;
        this.onClickItemlistener = onClickItemlistener;
        mLayoutInflater = LayoutInflater.from(this.context);
        functions = new Functions(context);
        this.callType = callType;
    }

    @NonNull
    @Override
    public CallViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.call_item, parent, false);
        return new CallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallViewHolder holder, int position) {
        Call call = calls.get(position);
        // A null entry is skipped without binding any view.
        if (call != null) {
            Glide.with(context).load(call.getUser_profile_picture()).into(holder.userAvatar);
            // A null name or duration empties its text, so a reused holder does not keep the
            // previous row's.
            if (call.getUser_name() != null) {
                holder.userName.setText(call.getUser_name());
            } else {
                holder.userName.setText("");
            }
            if (call.getCall_duration()!=null){
               // The three array elements are used as hours, minutes and seconds. Each zero part
               // is dropped and the rest are joined with their Turkish unit words, so {0, 2, 0}
               // gives "2 dakika" and an all-zero duration gives an empty string.
               int [] time = functions.secondConvertTo(call.getCall_duration());

               String callDurationText =( time[0]==0?"":(time[0]+" saat")) +
                       (time[1]==0?"":(time[1]+" dakika"))+(time[2]==0?"":(time[2]+" saniye"));

                holder.callDuration.setText(callDurationText);
            } else {
                holder.callDuration.setText("");
            }

            holder.main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The listener may be null, in which case taps do nothing.
                    if (onClickItemlistener!=null){
                        onClickItemlistener.itemClicked(call);

                    }
                }
            });
            // The date view is null-checked because findViewById returns null when the inflated
            // layout has no tv_call_date.
            if (holder.callDate!=null){
                holder.callDate.setText(call.getCall_date());
            }

            if (callType.equals("1")){
                holder.callImage.setImageResource(R.drawable.outcoming_call);
            }else {
                holder.callImage.setImageResource(R.drawable.incoming_call);

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return calls != null ? calls.size() : 0;
    }

    /**
     * Holds the views looked up once per inflated call_item row; rl_1 is the container whose
     * clicks are forwarded to the listener.
     */
    class CallViewHolder extends RecyclerView.ViewHolder {

        ImageView userAvatar;
        TextView userName;
        TextView callDuration;
        TextView callDate;
        ImageView callImage;

        RelativeLayout main;

        public CallViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.img_user_avatar);
            callImage = itemView.findViewById(R.id.img_call);

            userName = itemView.findViewById(R.id.tv_user_name);
            callDuration = itemView.findViewById(R.id.tv_call_duration);
            callDate = itemView.findViewById(R.id.tv_call_date);

            main = itemView.findViewById(R.id.rl_1);

        }
    }

    /**
     * Callback for row taps; it receives the Call bound to that row.
     */
    public interface OnClickItemlistener {
        void itemClicked(Call call);

    }

}
