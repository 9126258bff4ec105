/*
 * Hosts a two-tab pager whose pages are call lists, each a CallDetailFragment given its own type.
 * onCreateView builds the pager, its adapter and the tab strip once and keeps the view in
 * rootView, so later calls return that same view with its pager. The tab strip takes its titles
 * from the adapter's getPageTitle.
 */
package com.ellebex.ellebex.ui.fragments.call;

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

public class CallsFragment extends Fragment {
    ViewPager viewPager;
    TabLayout tabLayout;
    View rootView ;

    String[] pageNames = {"Benim Aramalarım","Gelen Aramalarım"};

    /**
     * position is not used; the fragment gets empty arguments.
     */
    public static CallsFragment newInstance(int position) {
        Bundle args = new Bundle();

        CallsFragment fragment = new CallsFragment();
        fragment.setArguments(args);
        return fragment;
    }



    class PageAdapter extends FragmentPagerAdapter{
        Context mContext;
        public PageAdapter(FragmentManager fm,Context mContext) {
            super(fm);
            this.mContext = mContext;
        }

        @Override
        public Fragment getItem(int position) {
            // Page index 0 maps to type 1 and index 1 to type 2.
            return CallDetailFragment.newInstance(position+1);
        }

        @Override
        public int getCount() {
            return pageNames.length;
        }
        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            Locale l = Locale.getDefault();
            // Titles are upper-cased with the device's default locale, so case mapping follows
            // that locale's rules.
            return pageNames[position].toUpperCase(l);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // When rootView already exists, nothing below runs and the earlier pager and tabs are
        // returned as they were.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_calls, container, false);
            viewPager = rootView.findViewById(R.id.call_pager);

            PageAdapter pageAdapter = new PageAdapter(getChildFragmentManager(), rootView.getContext());
            viewPager.setAdapter(pageAdapter);


            tabLayout = rootView.findViewById(R.id.call_tabs);
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.white));

            tabLayout.setupWithViewPager(viewPager);
        }
        return rootView;
    }

}
