// Stands in for PictureSelector (image picker): the system's pick-an-image screen; the picked image is copied to the cache dir.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The system screen picks one image, with no camera, preview, preselection or crop: the settings for those
 * are taken and have no effect.
 */
public class PictureSelector {
    private static Context sContext;
    private final Activity mActivity;
    private String mMimeType;

    private PictureSelector(Activity activity) {
        mActivity = activity;
        sContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelector openGallery(String mimeType) {
        mMimeType = mimeType;
        return this;
    }

    /**
     * Ignored: the system screen returns one image, while PictureSelector lets up to this many be
     * picked.
     */
    public PictureSelector maxSelectNum(int num) {
        return this;
    }

    public PictureSelector minSelectNum(int num) {
        return this;
    }

    /**
     * Ignored, as there is no grid; PictureSelector lays its images out in this many columns.
     */
    public PictureSelector imageSpanCount(int count) {
        return this;
    }

    public PictureSelector selectionMode(int mode) {
        return this;
    }

    public PictureSelector previewImage(boolean enable) {
        return this;
    }

    public PictureSelector previewVideo(boolean enable) {
        return this;
    }

    public PictureSelector enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelector isCamera(boolean enable) {
        return this;
    }

    public PictureSelector isZoomAnim(boolean enable) {
        return this;
    }

    public PictureSelector enableCrop(boolean enable) {
        return this;
    }

    /**
     * Ignored, so nothing is compressed; PictureSelector would compress each pick and give its
     * path through getCompressPath().
     */
    public PictureSelector compress(boolean enable) {
        return this;
    }

    public PictureSelector glideOverride(int width, int height) {
        return this;
    }

    public PictureSelector withAspectRatio(int x, int y) {
        return this;
    }

    public PictureSelector freeStyleCropEnabled(boolean enable) {
        return this;
    }

    public PictureSelector circleDimmedLayer(boolean enable) {
        return this;
    }

    public PictureSelector showCropFrame(boolean enable) {
        return this;
    }

    public PictureSelector showCropGrid(boolean enable) {
        return this;
    }

    /**
     * Ignored; in PictureSelector this plays a sound when an image is tapped.
     */
    public PictureSelector openClickSound(boolean enable) {
        return this;
    }

    public PictureSelector selectionMedia(List<LocalMedia> selected) {
        return this;
    }

    public void forResult(int requestCode) {
        mActivity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(mMimeType)
                .addCategory(Intent.CATEGORY_OPENABLE), requestCode);
    }

    /** The returned image as a file in the cache dir, since the app uploads a path; empty if none came back. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        Uri uri = data.getData();
        if (uri == null) {
            return result;
        }
        ContentResolver resolver = sContext.getContentResolver();
        String type = resolver.getType(uri);
        File file = new File(sContext.getCacheDir(), "picked_" + System.currentTimeMillis() + "."
                + (type != null && type.startsWith("image/") ? type.substring(6) : "jpg"));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            result.add(new LocalMedia(file.getPath()));
        } catch (IOException e) {
            Log.e("PictureSelector", "copy " + uri, e);
        }
        return result;
    }
}
