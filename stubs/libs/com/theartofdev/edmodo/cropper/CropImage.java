/*
 * Decodes and re-encodes the image on the caller's thread and calls the fragment's
 * onActivityResult directly, before start() returns, where the library launches its crop activity
 * and the result arrives later.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper, without a crop screen of its own: start() writes the whole
 * source image as a JPEG at the output quality into the cache dir and hands the fragment's
 * onActivityResult a CROP_IMAGE_ACTIVITY_REQUEST_CODE result whose getUri() is that file's
 * "file:" Uri. An image that cannot be read throws IllegalStateException.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    private static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT));
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int quality = 90;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * The title, auto-zoom and flipping options are ignored, since no crop screen is shown.
         */
        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            return this;
        }

        public ActivityBuilder setAutoZoomEnabled(boolean autoZoomEnabled) {
            return this;
        }

        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public void start(Context context, Fragment fragment) {
            File out = new File(context.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(source);
                 OutputStream stream = new FileOutputStream(out)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("cannot decode " + source);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("cannot crop " + source, e);
            }
            Intent data = new Intent().putExtra(EXTRA_RESULT, Uri.fromFile(out));
            fragment.onActivityResult(CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, data);
        }
    }
}
