package com.mobile.bizo.videolibrary;

import android.widget.TextView;

/**
 * Views of one gallery row and the position it currently shows; a load callback for an older
 * position sees itself as stale.
 */
public final class ThumbViewHolder {
	public final GalleryImageView imageView;
	public final TextView dateView;
	private int position;

	public ThumbViewHolder(GalleryImageView imageView, TextView dateView, int position) {
		this.imageView = imageView;
		this.dateView = dateView;
		this.position = position;
	}

	public final int getPosition() {
		return position;
	}

	public final void setPosition(int position) {
		this.position = position;
	}
}
