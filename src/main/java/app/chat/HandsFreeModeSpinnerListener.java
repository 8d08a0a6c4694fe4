/*
 * Reacts to a model choice in the hands-free mode spinner by saving it as the "chat_model"
 * preference and updating the cost estimate.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HandsFreeMode;

public final class HandsFreeModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final HandsFreeMode owner;

    public HandsFreeModeSpinnerListener(HandsFreeMode owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        AppLog.debug("HandsFreeMode", "Model set to spinner index: " + position);
        String selectedModel = AlertDialogBuilder.getSelectedChatModel(owner.activity, owner.voiceSpinner);
        // If gpt-4 is chosen and the out-of-credits dialog is shown, the spinner goes back to its
        // previous selection and nothing is saved. Any other choice, or gpt-4 with no dialog
        // shown, is saved.
        if (selectedModel.equals("gpt-4") && AlertDialogBuilder.showOutOfCreditsDialog(owner.activity)) {
            AppLog.log("HandsFreeMode", "prompting for GPT-4 purchase.");
            AlertDialogBuilder.restoreChatModelSelection(owner.activity, owner.voiceSpinner);
        } else {
            owner.prefs.edit().putString("chat_model", selectedModel).apply();
            owner.showCostEstimate();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
