/*
 * Builds and runs the options screen for one Text Tools operation, which
 * TextToolsFragment.secondaryText selects. Every control writes its choice into the shared
 * TextToolsFragment.stepOutputs map and then calls updatePrompt. updatePrompt reads the operation
 * and that map, composes TextToolsFragment.tertiaryText from string resources and shows it.
 * onCreateView inflates the views and attaches the listeners once. onResume runs on each return to
 * the screen: it shows only the controls the operation uses, pushes the map's values back into
 * them and rebuilds the prompt. The model spinner stores its choice in the chat_model preference
 * rather than in the map.
 */
package com.quatevio.gptapp;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

import androidx.camera.camera2.internal.compat.workaround.ListenerDispatcher;

import app.chat.ActionClickListener;
import app.chat.TextToolsStep3ClickListener;

/** This class implements step 3 of Text Tools, where the options of the prompt
 * (length limit, age, language, style and model) are chosen. */

public class TextToolsStep3Fragment extends BaseFragment {
    /**
     * Kept across view re-creation; once it is set, onCreateView returns it as it is.
     */
    public View rootView;
    public TextView resultText;
    public TextView inputTextView;
    public FlexboxLayout limitLayout;
    public FlexboxLayout ageLayout;
    public EditText limitInput;
    public EditText ageInput;
    public FlexboxLayout languageLayout;
    public FlexboxLayout styleLayout;
    public Spinner languageSpinner;
    public Spinner styleSpinner;
    public Spinner modelSpinner;
    public String lastText;
    /**
     * Sorted languages followed by the custom option, so the last position always means a custom
     * language.
     */
    public ArrayAdapter<CharSequence> languageAdapter;
    /**
     * Default comes first, then the sorted styles, then the custom option last; updatePrompt and
     * the listeners rely on these two end positions.
     */
    public ArrayAdapter<CharSequence> styleAdapter;

    public static final int EMPTY_LIMIT = 0;

    public TextToolsStep3Fragment() {
    }

    /** Code to show a pop-up asking for additional text input from the user.
     * This is used for custom languages and styles.
     */
    public final void showTextInputDialog(String title, String initValue,
                                     ListenerDispatcher okListener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout layout = (FrameLayout) inflater.inflate(
                R.layout.text_input_dialog, null);
        EditText text = layout.findViewById(R.id.tool_input);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setText(initValue);
        AlertDialogBuilder.createDialogBuilder(activity)
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(R.string.ok_button,
                        new com.applovin.impl.privacy.a.k_2(okListener, text, 8))
                .setNegativeButton(R.string.cancel_button, null)
                .show();
    }

    /** This function updates the prompt based on what has currently been selected. */
    public final void updatePrompt() {
        // An operation other than custom, fix_grammar, translate, summarize or rewrite leaves
        // resultText and tertiaryText untouched.
        String op = TextToolsFragment.secondaryText;
        HashMap<String, String> data = TextToolsFragment.stepOutputs;

        if (op.equals("custom")) {
            // A custom prompt is not rebuilt; the text already in tertiaryText is shown as it is.
            resultText.setText(TextToolsFragment.tertiaryText);
        }

        else if (op.equals("fix_grammar")) {
            TextToolsFragment.tertiaryText = getString(R.string.text_tool_fix_grammar);
            resultText.setText(TextToolsFragment.tertiaryText);
        }

        else if (op.equals("translate")) {
            // Make sure we have a language.
            if (!data.containsKey("language")) {
                // With no language chosen yet, the spinner's current item is stored, so the
                // translate prompt always has one, and onResume later selects that same entry.
                int i = languageSpinner.getSelectedItemPosition();
                String language = languageAdapter.getItem(i).toString();
                data.put("language", language);
            }
            TextToolsFragment.tertiaryText = getString(
                    R.string.text_tool_translate, data.get("language"));
            resultText.setText(TextToolsFragment.tertiaryText);
        }

        else if (op.equals("summarize")) {
            // Branches go from most options set to fewest, so each combination lands on the first
            // branch whose keys are all present. For example, age 10 and word limit 50 without a
            // style skip the first three branches and build text_tool_summarize_age_limit with 10
            // and 50.
            if (data.containsKey("age") && data.containsKey("word_limit") &&
                    data.containsKey("style")) {
                // Custom is decided by the spinner sitting on its last entry, not by the map's
                // contents, and it selects the _custom string variant.
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_all_custom,
                            data.get("age"), data.get("word_limit"), data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(R.string.text_tool_summarize_all,
                            data.get("age"), data.get("word_limit"), data.get("style"));
                }
            }
            else if (data.containsKey("word_limit") && data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                        R.string.text_tool_summarize_style_limit_custom, data.get("word_limit"),
                        data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_style_limit, data.get("word_limit"),
                            data.get("style"));
                }
            }
            else if (data.containsKey("age") && data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_age_style_custom,
                            data.get("age"), data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_age_style, data.get("age"),
                            data.get("style"));
                }
            }
            else if (data.containsKey("age") && data.containsKey("word_limit")) {
                // Branches without a style have no custom variant.
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_summarize_age_limit,
                        data.get("age"), data.get("word_limit"));
            }
            else if (data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_style_custom, data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_summarize_style, data.get("style"));
                }
            }
            else if (data.containsKey("word_limit")) {
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_summarize_limit,
                        data.get("word_limit"));
            }
            else if (data.containsKey("age")) {
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_summarize_age,
                        data.get("age"));
            }
            else {
                // With no options set, the plain summarize prompt is used.
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_summarize);
            }
            resultText.setText(TextToolsFragment.tertiaryText);
        }

        else if (op.equals("rewrite")) {
            // Uses the same combination order and custom-style rule as summarize, with the rewrite
            // strings.
            if (data.containsKey("age") && data.containsKey("word_limit") &&
                    data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_all_custom, data.get("age"),
                            data.get("word_limit"), data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_all, data.get("age"),
                            data.get("word_limit"), data.get("style"));
                }
            }
            else if (data.containsKey("word_limit") && data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_style_limit_custom,
                            data.get("word_limit"), data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_style_limit, data.get("word_limit"),
                            data.get("style"));
                }
            }
            else if (data.containsKey("age") && data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_age_style_custom, data.get("age"),
                            data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_age_style, data.get("age"),
                            data.get("style"));
                }
            }
            else if (data.containsKey("age") && data.containsKey("word_limit")) {
                TextToolsFragment.tertiaryText = getString(
                        R.string.text_tool_rewrite_age_limit, data.get("age"),
                        data.get("word_limit"));
            }
            else if (data.containsKey("style")) {
                if (styleSpinner.getSelectedItemPosition() ==
                        styleAdapter.getCount() - 1) { // Custom style
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_style_custom, data.get("style"));
                }
                else {
                    TextToolsFragment.tertiaryText = getString(
                            R.string.text_tool_rewrite_style, data.get("style"));
                }
            }
            else if (data.containsKey("word_limit")) {
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_rewrite_limit,
                        data.get("word_limit"));
            }
            else if (data.containsKey("age")) {
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_rewrite_age,
                        data.get("age"));
            }
            else {
                TextToolsFragment.tertiaryText = getString(R.string.text_tool_rewrite);
            }
            resultText.setText(TextToolsFragment.tertiaryText);
        }
    }

    public interface TextEntryListener {
    }

    public interface PurchaseAcknowledgedListener {
        void onPurchaseAcknowledged(com.android.billingclient.api.c result);
    }

    @Override
    public final View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reusing the cached view keeps the controls' current state and avoids attaching a second
        // set of listeners.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(
                R.layout.text_tools_step3, container, false);
        resultText = rootView.findViewById(R.id.result);

        inputTextView = rootView.findViewById(R.id.model);
        limitLayout = rootView.findViewById(R.id.limit_flex);
        limitInput = rootView.findViewById(R.id.limit_input);
        ageLayout = rootView.findViewById(R.id.age_flex);
        ageInput = rootView.findViewById(R.id.age_input);
        modelSpinner = rootView.findViewById(R.id.model_spinner);
        languageLayout = rootView.findViewById(R.id.language_flex);
        languageSpinner = rootView.findViewById(R.id.language_spinner);
        styleLayout = rootView.findViewById(R.id.style_flex);
        styleSpinner = rootView.findViewById(R.id.style_selector);

        // Create the spinners for language and style
        String[] languages = getResources().getStringArray(R.array.text_input_languages);
        // Sorting happens before the extra entries are added, so those stay at the ends. For
        // example, tones Formal and Casual become Default, Casual, Formal, then the custom option.
        Arrays.sort(languages);
        languages = ArrayUtils.add(languages, getString(R.string.custom_option));
        String[] tones = getResources().getStringArray(R.array.text_input_tones);
        Arrays.sort(tones);
        tones = ArrayUtils.add(tones, getString(R.string.custom_option));
        tones = ArrayUtils.add(tones, 0, getString(R.string.default_button));
        languageAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, languages);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        styleAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_item, tones);
        styleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        styleSpinner.setAdapter(styleAdapter);

        // lastText holds the input text seen last, so onResume can tell when it has changed.
        lastText = TextToolsFragment.inputText;
        // Selects the saved model in the spinner before the spinner's listener is attached.
        AlertDialogBuilder.restoreChatModelSelection(activity, modelSpinner);

        // Back to step 2
        rootView.findViewById(R.id.back_button).setOnClickListener(new ActionClickListener(6));

        // Edit the prompt
        View editPromptButton = rootView.findViewById(R.id.edit_prompt_button);
        editPromptButton.setOnClickListener(new TextToolsStep3ClickListener(this, 0));

        // Submit
        View submitButton = rootView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new TextToolsStep3ClickListener(this, 1));

        // Selected Model Spinner
        modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                AppLog.debug("TextToolsStep3", "Model set to spinner index: " + pos);
                String model = AlertDialogBuilder.getSelectedChatModel(activity, modelSpinner);
                // Only gpt-4 can bring up the out-of-credits dialog. When that call returns true,
                // the spinner is put back to the saved model and nothing is stored.
                if (model.equals("gpt-4") && AlertDialogBuilder.showOutOfCreditsDialog(activity)) {
                    AppLog.log("TextToolsStep3", "prompting for GPT-4 purchase.");
                    AlertDialogBuilder.restoreChatModelSelection(activity, modelSpinner);
                }
                else {
                    // TextToolsChatCallback reads the chat_model preference to pick the model name
                    // it records usage under.
                    prefs.edit().putString("chat_model", model).apply();
                    TextToolsFragment.instance.updateUsageDisplay();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do Nothing
            }
        });

        // Length limit input box
        limitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String limit = s.toString().trim();
                // Empty text or "0" clears the limit. Other text is stored only when it parses to
                // a positive int. "00" and "-5" parse but are not positive, and "abc" or a number
                // beyond int range throws, so each of these leaves the earlier limit in place.
                if (limit.length() != 0 && !limit.equals("0")) {
                    // Text that isn't a positive number leaves the stored limit unchanged.
                    try {
                        if (Integer.parseInt(limit) > 0) {
                            // The trimmed text is stored, not the parsed number, so "050" stays
                            // "050".
                            TextToolsFragment.stepOutputs.put("word_limit", limit);
                        }
                    }
                    catch (NumberFormatException ignored) {}
                }
                else {
                    TextToolsFragment.stepOutputs.remove("word_limit");
                }
                updatePrompt();
            }
        });

        // Age limit input box
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                String age = s.toString().trim();
                // Ages 1 to 17 are stored. 18 or more, empty text or "0" remove the age. A
                // negative number or non-numeric text leaves the earlier age in place. For
                // example, "12" stores 12 and "25" clears the age.
                if (age.length() != 0 && !age.equals("0")) {
                    try {
                        int value = Integer.parseInt(age);
                        if (value > 0 && value < 18) {
                            TextToolsFragment.stepOutputs.put("age", age);
                        }
                        else if (value > 17) {
                            TextToolsFragment.stepOutputs.remove("age");
                        }
                    }
                    catch (NumberFormatException ignored) {
                    }
                }
                else {
                    TextToolsFragment.stepOutputs.remove("age");
                }
                updatePrompt();
            }
        });

        // Language spinner
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                AppLog.debug("TextToolsStep3", "Language item selected: " + pos + " (" +
                        languageAdapter.getItem(pos) + ")");
                // The last entry opens the custom-language dialog; this branch itself stores
                // nothing and does not call updatePrompt.
                if (pos == languageAdapter.getCount() - 1) { // Custom language selected
                    showTextInputDialog(getString(R.string.text_tool_language_title), "",
                            new ListenerDispatcher(TextToolsStep3Fragment.this, 18));
                }
                else {
                    String language = languageAdapter.getItem(pos).toString();
                    TextToolsFragment.stepOutputs.put("language", language);
                    updatePrompt();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Style spinner
        styleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                AppLog.debug("TextToolsStep3", "Style item selected: " + pos + " (" +
                        styleAdapter.getItem(pos) + ")");
                if (pos == styleAdapter.getCount() - 1) { // Custom style selected
                    showTextInputDialog(getString(R.string.prompt_custom_style_title), "",
                            new ListenerDispatcher(TextToolsStep3Fragment.this, 19));
                }
                else if (pos == 0) { // Use default
                    // The Default entry removes the style, so the prompt falls back to a branch
                    // without one.
                    TextToolsFragment.stepOutputs.remove("style");
                    updatePrompt();
                }
                else {
                    // Lower-casing with Locale.ROOT keeps the stored style independent of the
                    // device locale, and onResume matches it back case-insensitively.
                    String style = styleAdapter.getItem(pos).toString().toLowerCase(
                            Locale.ROOT);
                    TextToolsFragment.stepOutputs.put("style", style);
                    updatePrompt();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Restore the model selection to make sure it's correct.
        AlertDialogBuilder.restoreChatModelSelection(activity, modelSpinner);

        // Restore the displayed text
        inputTextView.setText(TextToolsFragment.inputText);

        // If the text input has changed, scroll back to the top.
        if (lastText.equals(TextToolsFragment.inputText) == false) {
            inputTextView.scrollTo(0, 0);
            lastText = TextToolsFragment.inputText;
        }

        String op = TextToolsFragment.secondaryText;
        HashMap<String, String> data = TextToolsFragment.stepOutputs;

        // Show or hide the Limit input box
        if (op.equals("summarize") || op.equals("rewrite")) {
            limitLayout.setVisibility(View.VISIBLE);
            if (!data.containsKey("word_limit")) {
                limitInput.setText("");
            }
            else {
                limitInput.setText(data.get("word_limit"));
            }
        }
        else {
            limitLayout.setVisibility(View.GONE);
            limitInput.setText("");
        }

        // Show or hide the Age input box
        if (op.equals("summarize") || op.equals("rewrite")) {
            ageLayout.setVisibility(View.VISIBLE);
            if (!data.containsKey("age")) {
                ageInput.setText("");
            }
            else {
                ageInput.setText(data.get("age"));
            }
        }
        else {
            ageLayout.setVisibility(View.GONE);
            ageInput.setText("");
        }

        // Show or hide the Language spinner
        if (op.equals("translate")) {
            languageLayout.setVisibility(View.VISIBLE);

            // Select the correct language
            if (data.containsKey("language")) {
                boolean found = false;
                for (int i=0; i<languageAdapter.getCount(); ++i) {
                    if (data.get("language").equals(languageAdapter.getItem(i))) {
                        languageSpinner.setSelection(i);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    languageSpinner.setSelection(languageAdapter.getCount() - 1); // Custom
                }
            }
        }
        else {
            languageLayout.setVisibility(View.GONE);
        }

        // Show or hide the Style Spinner
        if (op.equals("summarize") || op.equals("rewrite")) {
            // Show or hide the Style spinner as needed
            styleLayout.setVisibility(View.VISIBLE);

            // found only matters when a style is stored; with no style, the Default entry is
            // chosen.
            boolean found = false;
            if (data.containsKey("style")) {

                // Compare ignoring case, since the stored style is lower case.
                for (int i=0; i<styleAdapter.getCount(); ++i) {
                    if (data.get("style").equalsIgnoreCase(styleAdapter.getItem(i).toString())) {
                        styleSpinner.setSelection(i);
                        found = true;
                        break;
                    }
                }
                // A stored style that matches no entry was typed as a custom one, so the last
                // entry is selected.
                if (!found) {
                    styleSpinner.setSelection(styleSpinner.getCount() - 1); // Custom
                }
            }
            else { // Set to "Default"
                styleSpinner.setSelection(0);
            }
        }
        else {
            styleLayout.setVisibility(View.GONE);
        }

        AppLog.log("TextToolsStep3", "Operation: " + TextToolsFragment.secondaryText);
        AppLog.log("TextToolsStep3", "Language: " + data.get("language"));
        AppLog.log("TextToolsStep3", "World Limit: " + data.get("word_limit"));
        AppLog.log("TextToolsStep3", "Age: " + data.get("age"));
        AppLog.log("TextToolsStep3", "Style: " + data.get("style"));

        // Rebuilds the prompt after every control has been synced, since the setText calls above
        // may have changed the map.
        updatePrompt();
    }
}
