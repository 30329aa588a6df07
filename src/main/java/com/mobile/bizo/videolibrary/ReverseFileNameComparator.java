/*
 * Orders files by display name in descending order and treats null as an empty name, so nulls sort
 * last; given names "a" and "b", "b" comes first.
 */
package com.mobile.bizo.videolibrary;

import java.io.File;
import java.util.Comparator;

final class ReverseFileNameComparator implements Comparator {
  private GalleryActivity activity;
  
  ReverseFileNameComparator(GalleryActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final int compare(Object obj1, Object obj2) {
    String obj1Name = "";
    if(obj1 != null)
      obj1Name = GalleryActivity.getDisplayName(activity.getApplication(), (File)obj1);
    String obj2Name = "";
    if(obj2 != null)
      obj2Name = GalleryActivity.getDisplayName(activity.getApplication(), (File)obj2);
    return obj2Name.compareTo(obj1Name);
  }
}
