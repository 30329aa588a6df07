// Stand-in for the maker's cross-promotion library: one app-ad button's data. Its icon is a plain placeholder of one
// solid colour; no art is fetched.
package com.mobile.bizo.adbutton;

import android.content.Context;
import android.graphics.Bitmap;

public class AppAdButtonData {
    private static final int ICON_SIZE = 96;

    private final String text;
    private final int color;

    public AppAdButtonData(String text, int color) {
        this.text = text;
        this.color = color;
    }

    /** A new bitmap on every call, since the caller recycles the previous one. */
    public Bitmap getBitmap(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public String getText(Context context) {
        return text;
    }
}
