/*
 * Builds the thumbnail cells for the video gallery list, on top of a base adapter that also takes
 * native ad settings. Each user item's File goes through bindThumbView, which reuses cells through
 * a ThumbViewHolder stored as the view tag, shows the creation date and fills the image from the
 * shared thumbnail cache. On a cache miss it starts an async load whose ThumbLoadCallback
 * remembers the holder and position, so a result that arrives after the cell was recycled can be
 * dropped.
 */
package com.mobile.bizo.videolibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mobile.bizo.ads.NativeAdsComposer;
import com.mobile.bizo.ads.NativeAdsManager;
import com.mobile.bizo.ads.NativeExpressAdapter;
import com.mobile.bizo.reversesound.R;

import java.io.File;
import java.util.List;

public class GalleryAdapter extends NativeExpressAdapter {

    protected Activity activity;
    protected LayoutInflater inflater;
    /**
     * Cell width and height in pixels, applied to every bound cell.
     */
    protected Point thumbSize;

    public GalleryAdapter(Activity activity,
        Point thumbSize,
        List unwrappedItems,
        NativeExpressAdapter.NativeAdsConfig adsConfig,
        NativeAdsManager adsManager,
        NativeAdsComposer adsComposer)
    {
      super(activity, unwrappedItems, adsConfig, adsManager, adsComposer);
      this.activity = activity;
      this.thumbSize = thumbSize;
      this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public View getNonAdItemView(Object userItem, int userPosition, View reusableView, ViewGroup parent) {
        // The cast requires every user item passed here to be a GalleryItem.
        return bindThumbView(userPosition, ((GalleryItem) userItem).file, reusableView);
    }

    protected View bindThumbView(int position, File file, View reusableView) {

        ThumbViewHolder actualHolder;

        GalleryImageView previewImageView;
        TextView previewTextView;
        
        // A missing view or a missing tag leaves no holder to reuse, so a new cell and a new
        // holder are built.
        if (reusableView == null || reusableView.getTag() == null) {
            reusableView = inflater.inflate(R.layout.gallery_row_layout, null);

            previewImageView = (GalleryImageView) reusableView.findViewById(R.id.gallery_thumb_image);
            previewTextView = (TextView) reusableView.findViewById(R.id.gallery_thumb_date);
            
            actualHolder = new ThumbViewHolder(previewImageView, previewTextView, position);
            
            reusableView.setTag(actualHolder);
        } else {
            actualHolder = (ThumbViewHolder) reusableView.getTag();

            previewImageView = actualHolder.imageView;
            previewTextView = actualHolder.dateView;
        }

        // Set on every bind, so a reused cell also takes the current thumbSize.
        reusableView.setLayoutParams(new AbsListView.LayoutParams(thumbSize.x, thumbSize.y));
        
        // Must come before the async load: callbacks compare this position to detect that the cell
        // was rebound.
        actualHolder.setPosition(position);

        String fileDate = GalleryActivity.parseCreationDate(activity.getApplication(), file);
        previewTextView.setText(fileDate);
        // INVISIBLE rather than GONE keeps the date's space, so the cell layout is the same
        // whether or not a date was parsed.
        previewTextView.setVisibility((fileDate != null ? View.VISIBLE : View.INVISIBLE));

        Bitmap bitmap = GalleryActivity.thumbCache.getCachedBitmap(file);
        if (bitmap != null) {
            previewImageView.setThumbBitmap(bitmap);
        } else {
            // Clears any bitmap left from the cell's previous item until the load completes.
            previewImageView.setThumbBitmap(null);
            GalleryActivity.thumbCache.loadBitmapAsync(file, new ThumbLoadCallback(this, actualHolder, position));
        }

        return reusableView;
    }
}
