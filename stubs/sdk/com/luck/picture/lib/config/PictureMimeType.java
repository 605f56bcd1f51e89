// Stands in for PictureSelector's PictureMimeType: the MIME type the system picker is asked for.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static String ofImage() {
        return "image/*";
    }
}
