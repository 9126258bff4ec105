/*
 * Hosts a three-tab pager of interaction lists, each tab a MyInteractionDetailFragment for one
 * interaction type. onCreateView builds the pager, adapter and tab strip only on the first call
 * and caches the view in rootView, so later calls return the same view. Tab titles come from
 * pageNames through getPageTitle, upper-cased in the default locale.
 */
package com.ellebex.ellebex.ui.fragments.interactions;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ellebex.ellebex.R;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

public class MyInteractionFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    View rootView;


    String[] pageNames = {"Eşleşmeler","Beğendiklerim","Beğenenler"};


    class PageAdapter extends FragmentPagerAdapter{
        Context mContext;
        public PageAdapter(FragmentManager fm, Context mContext) {
            super(fm);
            this.mContext = mContext;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab order and type numbers differ: tab 0 loads type 3, tab 1 type 1 and tab 2 type
            // 2.
            if(position == 0){
                return MyInteractionDetailFragment.newInstance(3);
            }else if(position == 1){
                return MyInteractionDetailFragment.newInstance(1);
            }else if(position == 2){
                return MyInteractionDetailFragment.newInstance(2);
            }
            // Any other position gives null; getCount returns 3 from pageNames, so the pager asks
            // only for positions 0 to 2.
            return null;
        }

        @Override
        public int getCount() {
            return pageNames.length;
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            Locale l = Locale.getDefault();
            return pageNames[position].toUpperCase(l);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When the view already exists nothing is rebuilt, and the earlier pager and tabs are
        // returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_interactions, container, false);
            viewPager = rootView.findViewById(R.id.pager);

            PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager(), rootView.getContext());
            viewPager.setAdapter(pageAdapter);


            tabLayout = rootView.findViewById(R.id.tabs);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.white));

            tabLayout.setupWithViewPager(viewPager);
        }
        return rootView;
    }

}
