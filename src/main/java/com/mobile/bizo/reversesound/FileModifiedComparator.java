/*
 * Comparator for File objects that sorts by lastModified(), so newer files come before older ones.
 */
package com.mobile.bizo.reversesound;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator {

  /**
   * The gallery argument is accepted but not kept.
   */
  FileModifiedComparator(SoundGallery soundGallery) {
  }

  @Override
  public final int compare(Object fst, Object snd) {
    File file1 = (File) fst;
    File file2 = (File) snd;

    // most recently modified first, nulls last
    if (file2 == null) {
      return -1;
    } else if (file1 == null) {
      return 1;
    } else {
      // Only the sign of the long difference is used, because the difference itself cannot be
      // returned as an int.
      long diff = file1.lastModified() - file2.lastModified();
      if (diff > 0) {
        return -1;
      } else if (diff < 0) {
        return 1;
      }
    }

    return 0;
  }
}
