/*
 * ViewPager adapter that shows one zoomable TouchImageView per Photo. Each page first decodes the
 * photo path as a local file for an immediate image, then starts a Glide load of the same path
 * into the same view. A progress spinner stays visible until Glide finishes or fails. Pages are
 * added to the container in instantiateItem and removed in destroyItem, and the page view itself
 * serves as the key object.
 */
package com.ellebex.ellebex.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.ellebex.ellebex.R;
import com.ellebex.ellebex.models.Photo;
import com.ellebex.ellebex.util.TouchImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

/**
 * Pager of full-screen photos.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private Activity _activity;
    private LayoutInflater inflater;
    private ArrayList<Photo> photos;

    public FullScreenImageAdapter(Activity activity,
                                  ArrayList<Photo> photos) {
        this._activity = activity;
        this.photos = photos;
    }

    @Override
    public int getCount() {
        return photos != null ? photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object is the view returned by instantiateItem, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The inflater is fetched again for every page and kept in the field; nothing else reads
        // the field between calls.
        inflater = (LayoutInflater) _activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                container, false);

        final TouchImageView imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        final ProgressBar progressBar = viewLayout.findViewById(R.id.progress);



        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // decodeFile returns null when the path is not a readable image file, for example a remote
        // URL, and setImageBitmap(null) then shows nothing until Glide delivers. ARGB_8888 keeps
        // full colour at four bytes per pixel.
        Bitmap bitmap = BitmapFactory.decodeFile(photos.get(position).getUser_photo(), options);
        imgDisplay.setImageBitmap(bitmap);
        progressBar.setVisibility(View.VISIBLE);


        // DiskCacheStrategy.ALL caches both the source data and the decoded result, so revisiting
        // a page can skip fetching the source again.
        Glide.with(_activity).load(photos.get(position).getUser_photo())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false in both callbacks lets Glide continue its normal
                        // handling and set the result on the target; the listener only hides the
                        // spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })

                .into(imgDisplay);


        container.addView(viewLayout);

        return viewLayout;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
