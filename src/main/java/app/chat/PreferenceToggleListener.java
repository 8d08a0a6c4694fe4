/*
 * Writes a switch's new checked state to shared preferences under a fixed key on every change. It
 * uses apply, so the disk write does not block the caller.
 */
package app.chat;

import android.widget.CompoundButton;

import com.quatevio.gptapp.PrefsFragment;

// This handles the case where a toggle is changed.

public final class PreferenceToggleListener implements
        CompoundButton.OnCheckedChangeListener {

    public final PrefsFragment fragment;
    public final String preferenceKey;

    public PreferenceToggleListener(PrefsFragment fragment) {
        this.fragment = fragment;
        this.preferenceKey = "get_tips_weekly";
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        fragment.prefs.edit().putBoolean(preferenceKey, isChecked).apply();
    }
}
