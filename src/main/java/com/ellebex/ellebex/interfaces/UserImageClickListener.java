package com.ellebex.ellebex.interfaces;

import com.ellebex.ellebex.models.Photo;

import java.util.ArrayList;

/**
 * Taps on a profile's photo list: a photo (opens the viewer at that position) or its delete icon.
 */
public interface UserImageClickListener {
    void onImageClicked(ArrayList<Photo> photos, int position);

    void onDeleteClicked(String photoId, int position);
}
