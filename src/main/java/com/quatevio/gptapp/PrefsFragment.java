/*
 * Builds the settings screen in code. Every onResume empties one LinearLayout and adds a row for
 * each setting, each row inflated from preference_row and filled through the PrefRow holder.
 * Choice settings share addChoicePreference, which shows the display text for the stored value and
 * passes clicks to ChoiceRowClickListener. The other rows are filled inline and either pass clicks
 * to ChatMenuClickListener, navigate, open the EndOfSpeechOptions activity, or flip a switch.
 * Values are read again from the inherited prefs on every rebuild, so changes made elsewhere
 * appear when the fragment resumes.
 */
package com.quatevio.gptapp;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

import java.util.Arrays;
import java.util.List;

import app.chat.AppUtils;
import app.chat.ChatMenuClickListener;
import app.chat.ChoiceRowClickListener;
import app.chat.PreferenceToggleListener;

public class PrefsFragment extends BaseFragment {
    private final static String TAG = "PrefsFragment";

    /**
     * Once set, onCreateView returns this view instead of inflating again, so container keeps
     * pointing at the same layout.
     */
    public View rootView;
    public LinearLayout container;

    /**
     * Shown for wake_word_sensitivity when no integer is stored.
     */
    public final static int DEFAULT_VALUE = 0;

    /**
     * Holds the views of one inflated row so callers can hide, show and fill them; createPrefRow
     * fills each field with findViewById, which gives null if the layout has no view with that ID.
     */
    public final class PrefRow {
        public LinearLayout root;
        public ViewGroup clickArea;
        public TextView title;
        public TextView description;
        public TextView valueText;
        public Switch toggle;
        public ImageView icon;
    }

    /** This creates a row to show a preference. You can then fill in the contents as needed.
        We assume that the row will be added to our container LinearLayout. */
    public final PrefRow createPrefRow() {
        // Inflated with no parent, so the row is not attached; each caller adds row.root to
        // container itself.
        LinearLayout root = (LinearLayout)activity.getLayoutInflater().inflate(
                R.layout.preference_row, null);
        PrefRow row = new PrefRow();
        row.root = root;
        row.clickArea = root.findViewById(R.id.click_area);
        row.title = root.findViewById(R.id.title);
        row.description = root.findViewById(R.id.description);
        row.valueText = root.findViewById(R.id.value_text);
        row.toggle = root.findViewById(R.id.toggle);
        row.icon = root.findViewById(R.id.icon);

        return row;
    }

    /**
     * choices holds the stored values and dialogSummaries the shown text, matched by index;
     * summaries is only passed on to the click listener. dialogSummaries needs an entry at every
     * index that can be matched.
     */
    public final void addChoicePreference(
            String pref, String title, String description, String[] choices,
            String[] summaries, String[] dialogSummaries) {

        PrefRow row = createPrefRow();

        // Set the current index for the choice.
        List<String> valuesList = Arrays.asList(choices);
        // A stored value not found in choices gives -1, which falls back to the first choice. For
        // example, if the stored temperature equals the third entry of temp_values, current is 2
        // and the row shows that same third entry.
        int current = valuesList.indexOf(prefs.getString(pref, ""));
        if(current < 0) current = 0;

        row.title.setText(title);
        if(AppUtils.isNotEmpty(description)) {
            row.description.setVisibility(View.VISIBLE);
            row.description.setText(description);
        } else {
            row.description.setVisibility(View.GONE);
        }
        // Choice rows show their value as text, with no switch or icon.
        row.toggle.setVisibility(View.GONE);
        row.icon.setVisibility(View.GONE);
        row.valueText.setVisibility(View.VISIBLE);
        row.valueText.setText(dialogSummaries[current]);

        // The listener receives the row and all three arrays along with the key and title.
        row.clickArea.setOnClickListener(new ChoiceRowClickListener(
                this, choices, pref, title, summaries, row, dialogSummaries));

        container.addView(row.root);
    }

    /** Create a view to use in this fragment. The view is created once and reused. */
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.log(TAG, "onCreateView() called. _root null? " + (rootView == null));
        // Returning the cached view keeps its old rows until onResume rebuilds them.
        if(rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_prefs, container, false);
        this.container = rootView.findViewById(R.id.container);
        return rootView;
    }

    /** This is called after onCreate() and after onPause() */
    @Override
    public final void onResume() {
        super.onResume();
        // Clearing first stops rows from being added twice, since onResume runs again after every
        // pause and adds every row anew.
        container.removeAllViews();
        // The chat model row gives two fixed strings as dialogSummaries, so the matched index must
        // be 0 or 1. The temperature row uses temp_values for the stored values and for both label
        // sets, so the raw value itself is shown.
        Resources resources = activity.getResources();

        // Chat Model
        addChoicePreference("chat_model", getString(R.string.chat_gpt_model),
                null, resources.getStringArray(R.array.chat_models),
                resources.getStringArray(R.array.chat_model_names),
                new String[]{getString(R.string.model_chat_gpt35), getString(R.string.model_chat_gpt4)});

        // Temperature
        addChoicePreference("temperature", getString(R.string.randomness_and_creativity),
                getString(R.string.higher_numbers_more_creative),
                resources.getStringArray(R.array.temp_values),
                resources.getStringArray(R.array.temp_values),
                resources.getStringArray(R.array.temp_values));

        // Wake Word Sensitivity
        String title = getString(R.string.wake_word_sensitivity);
        String description = getString(R.string.wake_word_sensitivity_desc);
        // Filled inline like a choice row, but the value is an int from prefs shown as a number,
        // and clicks go to ChatMenuClickListener with 1.
        PrefRow row = createPrefRow();
        row.title.setText(title);
        if(AppUtils.isNotEmpty(description)) {
            row.description.setVisibility(View.VISIBLE);
            row.description.setText(description);
        } else {
            row.description.setVisibility(View.GONE);
        }
        row.toggle.setVisibility(View.GONE);
        row.icon.setVisibility(View.GONE);
        row.valueText.setVisibility(View.VISIBLE);
        int current = prefs.getInt("wake_word_sensitivity", DEFAULT_VALUE);
        row.valueText.setText(String.valueOf(current));

        container.addView(row.root);

        row.clickArea.setOnClickListener(new ChatMenuClickListener(
                this, row, 1));


        // Custom Video Commands and Responses
        title = getString(R.string.custom_video_cmds);
        description = getString(R.string.custom_video_desc);
        // A navigation row: the value text and switch are hidden, the icon is shown, and a click
        // navigates to nav_custom_commands through the NavController found from the clicked view.
        row = createPrefRow();
        row.title.setText(title);
        if(AppUtils.isNotEmpty(description)) {
            row.description.setVisibility(View.VISIBLE);
            row.description.setText(description);
        } else {
            row.description.setVisibility(View.GONE);
        }
        row.valueText.setVisibility(View.GONE);
        row.toggle.setVisibility(View.GONE);
        row.icon.setVisibility(View.VISIBLE);

        container.addView(row.root);

        row.clickArea.setOnClickListener(
                v -> Navigation.findNavController(v).navigate(R.id.nav_custom_commands));

        // End of Speech Detection
        row = createPrefRow();
        row.title.setText(R.string.end_of_speech_title);
        row.description.setVisibility(View.GONE);
        row.toggle.setVisibility(View.GONE);
        row.icon.setVisibility(View.GONE);
        row.valueText.setVisibility(View.VISIBLE);
        // Shows the stored string as it is, or "2 sec" when none is stored. The setting is changed
        // in the separate EndOfSpeechOptions activity, and the new value appears when onResume
        // rebuilds this list.
        row.valueText.setText(prefs.getString("end_of_speech_detection", "2 sec"));
        container.addView(row.root);
        row.clickArea.setOnClickListener(
                v -> startActivity(new Intent(activity, EndOfSpeechOptions.class)));

        // Reading Speed
        addChoicePreference("reading_speed", getString(R.string.reading_speed),
                null, resources.getStringArray(R.array.reading_speed_values_ex),
                resources.getStringArray(R.array.reading_speed_names),
                resources.getStringArray(R.array.reading_speed_names));

        // Auto Read Responses
        addChoicePreference("auto_read_responses", getString(R.string.auto_read_responses),
                null, resources.getStringArray(R.array.auto_read_values),
                resources.getStringArray(R.array.auto_read_names),
                resources.getStringArray(R.array.auto_read_dialog_names));

        // Weekly Tips
        title = getString(R.string.weekly_tips);
        description = getString(R.string.weekly_tips_desc);
        // The only row in this list whose switch stays visible.
        row = createPrefRow();
        row.title.setText(title);
        if(AppUtils.isNotEmpty(description)) {
            row.description.setVisibility(View.VISIBLE);
            row.description.setText(description);
        } else {
            row.description.setVisibility(View.GONE);
        }
        row.valueText.setVisibility(View.GONE);
        row.icon.setVisibility(View.GONE);
        // The checked state is set before the listener is attached, so filling the row does not
        // fire PreferenceToggleListener.
        row.toggle.setChecked(prefs.getBoolean("get_tips_weekly", false));
        row.toggle.setOnCheckedChangeListener(new PreferenceToggleListener(this));
        // The lambda needs its own final reference because row is reassigned; clicking anywhere in
        // the row flips the switch, which then fires its listener.
        PrefRow tipsRow = row;
        row.clickArea.setOnClickListener(v -> tipsRow.toggle.toggle());
        container.addView(row.root);
    }
}
