/*
 * Keeps an animation looping by hand: each end restarts the same animation on the editor's
 * more-apps icon.
 */
package com.mobile.bizo.videolibrary;

import android.view.animation.Animation;

/**
 * Starts the more-apps bounce again when it ends, so it repeats after each start offset.
 */
final class MoreAppsAnimationListener implements Animation.AnimationListener {
	private VideoEditor editor;
	private Animation animation;

	MoreAppsAnimationListener(VideoEditor editor, Animation animation) {
		this.editor = editor;
		this.animation = animation;
	}

	@Override
	public final void onAnimationStart(Animation anim) {
	}

	@Override
	public final void onAnimationEnd(Animation anim) {
		// The loop stops once the icon is null or the screen is finishing; without this check it
		// would restart forever.
		if (editor.moreAppsIcon != null && !editor.isFinishing()) {
			editor.moreAppsIcon.startAnimation(animation);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation anim) {
	}
}
