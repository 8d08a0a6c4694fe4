/*
 * Settings screen for choosing end-of-speech detection: 2 seconds, 5 seconds or an explicit done
 * choice. It reads the current value from the end_of_speech_detection preference, marks the
 * matching radio button, and saves a new pick and closes at once.
 */
package com.quatevio.gptapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;

public class EndOfSpeechOptions extends BaseActivity {

    public RadioGroup detectionGroup;
    public String detectionValue;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_end_of_speech_options);
        ActionBar ab = getSupportActionBar();
        if (ab!=null) {
            ab.setTitle(R.string.end_of_speech_title);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        // The first entry of the times array is put into the done button's label.
        String[] timeValues = getResources().getStringArray(R.array.end_of_speech_times);
        ((RadioButton)findViewById(R.id.done_button)).setText(getString(
                R.string.i_m_done, timeValues[0]));
        detectionGroup = findViewById(R.id.radio_group);
        // Unset preferences default to "2 sec". A stored value matching none of the cases leaves
        // every button unchecked.
        detectionValue = prefs.getString("end_of_speech_detection", "2 sec");
        switch (detectionValue) {
            case "2 sec":
                detectionGroup.check(R.id.two_sec_button);
                break;
            case "5 sec":
                detectionGroup.check(R.id.five_sec_button);
                break;
            case "I'm Done":
                detectionGroup.check(R.id.done_button);
                break;
        }
        // The listener is attached after the initial check, so selecting the stored value does not
        // save and close the screen. Only a user change triggers that.
        detectionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(RadioGroup radioGroup, int index) {
                // An unknown button id falls back to the current value, so the stored preference
                // stays the same.
                String newValue = detectionValue;
                switch (index) {
                    case R.id.two_sec_button:
                        newValue = "2 sec";
                        break;
                    case R.id.five_sec_button:
                        newValue = "5 sec";
                        break;
                    case R.id.done_button:
                        newValue = "I'm Done";
                        break;
                }
                AppLog.debug("EndOfSpeechOptions", "New value selected: " + newValue);
                prefs.edit().putString("end_of_speech_detection", newValue).apply();
                finish();
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Leaving with the up button reports a cancelled result and saves nothing.
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
