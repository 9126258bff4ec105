/*
 * ArrayAdapter that renders User entries as cards with a picture, name, age and online status. The
 * adapter is created with no items and a resource id of 0. Callers add users through
 * ArrayAdapter's own methods, and getView does all inflation and binding, reusing rows through a
 * ViewHolder stored as the view's tag.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.User;
import com.ellebex.ellebex.util.Functions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.Calendar;

public class MatchesAdapter extends ArrayAdapter<User> {
    Context mContext;
    Functions functions;

    public MatchesAdapter(Context context) {
        super(context, 0);
        mContext = context;
        functions = new Functions(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only for
        // newly inflated rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.match_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final User user = getItem(position);


        viewHolder.userName.setText(user.getUser_name() != null ? user.getUser_name() : "");
        // A null age becomes "", which fails parsing and so shows an empty age.
        viewHolder.userAge.setText(calculationAge(user.getUser_age() != null ? user.getUser_age() : ""));


        // Status "2" shows online in green; every other value, null included, shows offline in red.
        if ("2".equals(user.getUser_status())) {
            viewHolder.cvStatus.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.green));
            viewHolder.status.setText(mContext.getResources().getString(R.string.title_online));

        } else {
            viewHolder.cvStatus.setCardBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
            viewHolder.status.setText(mContext.getResources().getString(R.string.offline));
        }


        // Center-crop runs before the 24-pixel rounded corners, so the corners are cut from the
        // cropped image. These options are applied after functions.imageOptions and override it
        // wherever both set the same option.
        RequestOptions requestOptions = new RequestOptions().
                transforms(new CenterCrop(), new RoundedCorners(24));
        Glide.with(mContext).load(user.getUser_profile_picture()).apply(functions.imageOptions).apply(requestOptions).into(viewHolder.userProfile);

        return convertView;
    }


    class ViewHolder {
        ImageView userProfile;
        TextView userName, userAge, status;
        CardView cvStatus;

        ViewHolder(View view) {
            userProfile = view.findViewById(R.id.img_user_profile);
            userName = view.findViewById(R.id.tv_user_name);
            userAge = view.findViewById(R.id.tv_user_age);
            status = view.findViewById(R.id.tv_status);
            cvStatus = view.findViewById(R.id.cv_status);
        }

    }

    // Turns a birth year into an age; ages outside 18..60 or unparsable input give ""
    public String calculationAge(String year) {

        // As a worked example, a birth year 25 years before the current one gives "25"; 17 years
        // before gives "" because the age is under 18; 61 years before also gives "". A year after
        // the current one gives a negative age and so "". Parse failures, including null or empty
        // input, are caught and return "".
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        try {
            if (currentYear - Integer.parseInt(year) >= 18 && currentYear - Integer.parseInt(year) <= 60) {
                return (currentYear - Integer.parseInt(year)) + "";
            } else
                return "";
        } catch (Exception e) {
            return "";
        }
    }
}
