/*
 * Keeps a set of AutoSizeText views tied to one maximum text size and one shared SyncListener.
 * addView applies the current maximum and installs that listener. setMaxSize pushes a new maximum
 * to every registered view. The no-argument constructor uses a maximum of 50.
 */
package com.mobile.bizo.widget;

import java.util.HashSet;
import java.util.Set;

/* An utility class that synchronizes text size of the added AutoSizeText views. */
public final class TextSizeSynchronizer {
    /**
     * Because this is a HashSet, adding the same view twice keeps one entry.
     */
    private Set<AutoSizeText> views = new HashSet<AutoSizeText>();
    private OnTextSizeChangedListener listener = new SyncListener(this);
    float maxSize;

    public TextSizeSynchronizer(float maxSize) {
        this.maxSize = maxSize;
    }
    
    public TextSizeSynchronizer() {
        this(50f);
    }

    public final void addView(AutoSizeText view) {
        views.add(view);
        view.setMaxSize(maxSize);
        view.setOnTextSizeChangedListener(listener);
    }
    
    public final void addViews(AutoSizeText... views) {
        for (AutoSizeText view : views) {
            addView(view);
        }
    }

    public final void setMaxSize(float maxSize) {
        this.maxSize = maxSize;
        
        for (AutoSizeText view : views) {
            view.setMaxSize(this.maxSize);
            // Each view's text size is reset to the new maximum as well as its cap.
            view.setTextSize(this.maxSize);
        }
    }
}
