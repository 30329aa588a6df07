/*
 * Holds the video file behind one gallery entry; the file is final and set on construction.
 */
package com.mobile.bizo.videolibrary;

import com.facebook.ads.NativeAd;

import java.io.File;

public final class GalleryItem {

    public final File file;

    public GalleryItem(File file) {
        this(file, null);
    }

    private GalleryItem(File file, NativeAd nativeAd) {
        this.file = file;
    }
}
