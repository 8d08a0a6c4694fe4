/*
 * Saves the option picked in a single-choice dialog and shows its label on the settings row.
 * values and labels are parallel arrays indexed by the dialog's which argument, so they need the
 * same order and length. The stored string comes from values, while the row shows the matching
 * entry of labels.
 */
package app.chat;

import android.content.DialogInterface;

import com.quatevio.gptapp.PrefsFragment;

// This handles the case where the user selects a choice for a preference that
// offers a pick list.

public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {

    public final PrefsFragment fragment;
    public final String preferenceKey;
    public final String[] values;
    public final PrefsFragment.PrefRow holder;
    public final String[] labels;

    public PreferenceChoiceListener(PrefsFragment fragment,
                                    String preferenceKey,
                                    String[] values,
                                    PrefsFragment.PrefRow holder,
                                    String[] labels) {
        this.fragment = fragment;
        this.preferenceKey = preferenceKey;
        this.values = values;
        this.holder = holder;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.prefs.edit().putString(preferenceKey, values[which]).apply();
        holder.valueText.setText(labels[which]);
        dialog.dismiss();
    }
}
