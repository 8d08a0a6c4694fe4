/*
 * Shows a single-choice dialog for one preference row when the row is tapped, and hands the pick
 * to PreferenceChoiceListener. The values and summaries arrays run in parallel: the list item at
 * index i shows summaries[i] and stands for values[i].
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.PrefsFragment;
import com.quatevio.gptapp.R;

import java.util.Arrays;

/**
 * Opens the pick list of a choice row, with the stored value checked. The pick is stored by
 * PreferenceChoiceListener.
 */
public final class ChoiceRowClickListener implements View.OnClickListener {
    public final PrefsFragment fragment;
    public final String[] values;
    public final String preferenceKey;
    public final String title;
    public final String[] summaries;
    public final PrefsFragment.PrefRow row;
    public final String[] dialogSummaries;

    public ChoiceRowClickListener(PrefsFragment fragment, String[] values, String preferenceKey,
                                String title, String[] summaries, PrefsFragment.PrefRow row,
                                String[] dialogSummaries) {
        this.fragment = fragment;
        this.values = values;
        this.preferenceKey = preferenceKey;
        this.title = title;
        this.summaries = summaries;
        this.row = row;
        this.dialogSummaries = dialogSummaries;
    }

    @Override
    public final void onClick(View view) {
        // indexOf gives the stored string's position in values. If the string is not in values, it
        // gives -1 and the dialog opens with no item checked. For example, with values {"a","b"}
        // and a stored "b", item 1 starts checked.
        int current = Arrays.asList(values).indexOf(fragment.prefs.getString(preferenceKey, ""));
        AlertDialogBuilder.createDialogBuilder(fragment.activity)
                .setTitle(title)
                .setSingleChoiceItems(summaries, current, new PreferenceChoiceListener(
                        fragment, preferenceKey, values, row, dialogSummaries))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
