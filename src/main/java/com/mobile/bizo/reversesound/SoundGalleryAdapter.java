/*
 * Gallery adapter for sound files in which each row shows only a date. The date is read from the
 * file name by skipping the ReverseTask file prefix and parsing a YYYY-MM-DD text that follows it.
 * Row views are recycled through a ThumbViewHolder kept in the view tag. Names without a parsable
 * date keep their row but hide the date text.
 */
package com.mobile.bizo.reversesound;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mobile.bizo.ads.NativeAdsComposer;
import com.mobile.bizo.ads.NativeAdsManager;
import com.mobile.bizo.ads.NativeExpressAdapter.NativeAdsConfig;
import com.mobile.bizo.common.Log;
import com.mobile.bizo.videolibrary.GalleryAdapter;
import com.mobile.bizo.videolibrary.ThumbViewHolder;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class SoundGalleryAdapter extends GalleryAdapter {

  public SoundGalleryAdapter(Activity context, Point screenSize, List items, NativeAdsConfig nativeAdsConfig,
      NativeAdsManager nativeAdsManager, NativeAdsComposer nativeAdsComposer) {
    super(context, screenSize, items, nativeAdsConfig, nativeAdsManager, nativeAdsComposer);
  }

  @Override
  protected final View bindThumbView(int position, File file, View v) {
    ThumbViewHolder viewHolder;
    TextView dateTextView;

    // A view without a holder tag was not built here, so a new row is inflated; its holder gets no
    // thumbnail view, only the date text.
    if (v == null || v.getTag() == null) {
      v = inflater.inflate(R.layout.gallery_sound_row_layout, null);

      dateTextView = (TextView) v.findViewById(R.id.gallery_sound_thumb_date);

      viewHolder = new ThumbViewHolder(null, dateTextView, position);
      v.setTag(viewHolder);
    } else {
      viewHolder = (ThumbViewHolder) v.getTag();
      dateTextView = viewHolder.dateView;
    }

    // Every row, new or recycled, is resized to the base adapter's thumbSize.
    v.setLayoutParams(new AbsListView.LayoutParams(thumbSize.x, thumbSize.y));

    viewHolder.setPosition(position);

    final String date = this.formatDate(file);
    dateTextView.setText(date);

    // INVISIBLE rather than GONE keeps the row's layout the same when no date is found.
    dateTextView.setVisibility(date != null ? View.VISIBLE : View.INVISIBLE);

    return v;
  }

  private String formatDate(File file) { // name is the file prefix followed by a YYYY-MM-DD date
    String prefix = ReverseTask.getFilePrefix();

    // strip the file prefix
    String timeString = file.getName();
    // Only the prefix length is skipped; the characters are not checked to match it. A name no
    // longer than the prefix has no date part.
    if (timeString.length() > prefix.length()) {
      timeString = timeString.substring(prefix.length());
    } else {
      timeString = null;
    }

    Integer year = null;
    Integer month = null;
    Integer day = null;
    boolean dateValid = false;

    // Fixed offsets are used: characters 0-3 hold the year, 5-6 the month and 8-9 the day. The
    // separators at 4 and 7 are not checked, and any non-numeric field gives null.
    if (timeString != null && timeString.length() >= 10) {
      try {
        year = Integer.parseInt(timeString.substring(0, 4));
        month = Integer.parseInt(timeString.substring(5, 7));
        day = Integer.parseInt(timeString.substring(8, 10));
        dateValid = true;
      } catch (NumberFormatException e) {
        Log.e("GalleryActivity", "Failed to get creation date from file " + file.getAbsolutePath());
      }
    }

    if (dateValid) {
      // Locale.US keeps ASCII digits whatever the device locale, and the format pads to four, two
      // and two digits.
      return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
    } else {
      return null;
    }
  }
}
