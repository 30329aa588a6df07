/*
 * On a gallery tap, maps the list's item at that position back to the user item through the
 * activity's adapter, then opens it as a GalleryItem.
 */
package com.mobile.bizo.videolibrary;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
  private GalleryActivity activity;
  
  GalleryItemClickListener(GalleryActivity activity) {
    this.activity = activity;
  }
  
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    Object galleryItem = parent.getItemAtPosition(position);
    galleryItem = this.activity.adapter.getUserItemFromAdapterItem(galleryItem);
    
    // open the clicked video
    this.activity.openVideo((GalleryItem) galleryItem);
  }
}
