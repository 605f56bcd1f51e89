/*
 * Glide transformation that center-crops to the target size and then rounds the corners. The
 * radius is converted from dp to pixels when the object is built. The pixel radius is part of
 * equals, hashCode and the disk cache key, so different radii are cached separately.
 */
package com.welvatro.huashiedu.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide圆角：居中裁剪后圆角，radius单位dp
 */
public class GlideRoundTransform extends BitmapTransformation {
    private static final String ID = "com.welvatro.huashiedu.utils.GlideRoundTransform";
    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // Rounds to the nearest pixel: 4dp at density 2.75 gives 11.0 + 0.5, so 11, and at density
        // 1.5 gives 6.0 + 0.5, so 6.
        radius = (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The center-crop runs first so the rounded corners land on the bounds of the final
        // output.
        return TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // For example, a radius of 11 hashes the ID text followed by "11".
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
