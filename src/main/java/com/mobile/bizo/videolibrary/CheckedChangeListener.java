/*
 * Forwards checked changes of one row's compound button to BaseActivity.onOptionToggled. It passes
 * the row position fixed at construction and the inverse of the new checked state.
 */
package com.mobile.bizo.videolibrary;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    private BaseActivity activity;
	private int position;
	 
	CheckedChangeListener(BaseActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}
	 
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean selected) {
    	activity.onOptionToggled(position, !selected);
    }
}
