/*
 * Forwards every checked-state change of an About screen toggle to the activity's onToggleChanged
 * and drops the new state, so the activity must read the state itself.
 */
package com.mobile.bizo.videolibrary;

import android.widget.CompoundButton;

final class AboutToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    private AboutActivity activity;
    
    AboutToggleListener(AboutActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        this.activity.onToggleChanged();
    }
}
