package com.mobile.bizo.widget;

/**
 * Shared by all views of a TextSizeSynchronizer: when one view has to shrink its text below the
 * common maximum, that size becomes everyone's maximum, so all texts end at the smallest size.
 */
final class SyncListener implements OnTextSizeChangedListener {
	private TextSizeSynchronizer synchronizer;

	SyncListener(TextSizeSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	@Override
	public final void onTextSizeChanged(AutoSizeText view, float textSize) {
		if (textSize < synchronizer.maxSize) {
			synchronizer.setMaxSize(textSize);
		}
	}
}
