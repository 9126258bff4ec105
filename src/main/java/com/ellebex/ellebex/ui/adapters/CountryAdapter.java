/*
 * RecyclerView adapter that lists Country items with their flag text and name; tapping a row
 * passes that Country to the listener's selected method. The list is held by reference, so changes
 * to it show only after the caller notifies the adapter.
 */
package com.ellebex.ellebex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Country;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> {

    private Context context;
    private LayoutInflater mLayoutInflater;
    private ArrayList<Country> countries;
    private OnClickItemlistener onClickItemlistener;

    public CountryAdapter(Context context, ArrayList<Country> countries, OnClickItemlistener onClickItemlistener) {
        this.context = context;
        this.countries = countries;
        this.onClickItemlistener = onClickItemlistener;
        mLayoutInflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.country_itemparent, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CountryViewHolder holder, int position) {
        // The item is read through getAdapterPosition rather than the position argument. The click
        // listener captures that Country, so a tap reports the item bound at bind time.
        final Country country = countries.get(holder.getAdapterPosition());
        // The flag is set as plain text, so the model has to supply it as characters rather than
        // as an image.
        holder.flag.setText(country.getFlag());
        holder.countryName.setText(country.getName());


        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here: the listener passed to the constructor must be
                // non-null or a tap throws.
                onClickItemlistener.selected(country);
            }
        });
    }

    @Override
    public int getItemCount() {
        return countries != null ? countries.size() : 0;
    }

    class CountryViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mainLayout;
        TextView flag, countryName;

        public CountryViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.country_main);
            flag = itemView.findViewById(R.id.tv_flag);
            countryName = itemView.findViewById(R.id.tv_country_name);
        }
    }


    public interface OnClickItemlistener {
        void selected(Country model);

    }

}
