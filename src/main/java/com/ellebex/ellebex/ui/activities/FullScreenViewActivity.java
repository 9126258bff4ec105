/*
 * Shows a list of photos in a swipeable pager. The list comes from the launching intent, goes to
 * FullScreenImageAdapter, and the pager then jumps to the requested index.
 */
package com.ellebex.ellebex.ui.activities;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.ui.adapters.FullScreenImageAdapter;

import java.util.ArrayList;

/**
 * Full-screen pager over the "images" extra, opened at the "position" extra.
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        // The list can be read from the extra because Photo is Parcelable; when the extra is
        // missing this is null, and it reaches the adapter as null.
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra("images");
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FullScreenImageAdapter(this, photos));
        // This runs after setAdapter, so the pager has pages to select; a missing position opens
        // the first photo.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
