/*
 * Saves the chat model picked in ChatFragment's spinner to the chat_model pref and notifies the
 * fragment. When gpt-4 is picked and the out-of-credits dialog is shown, the spinner is reset
 * instead and nothing is saved.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.ChatFragment;

public final class ModelSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final ChatFragment chatFragment;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AppLog.verbose("ChatFragment", "Model set to spinner index: " + position);
        ChatFragment chatFragment = this.chatFragment;
        String selectedChatModel = AlertDialogBuilder.getSelectedChatModel(chatFragment.activity, chatFragment.modelSpinner);
        // The dialog check runs only for gpt-4. When showOutOfCreditsDialog returns true, the old
        // pref stays and the spinner is restored; when it returns false, gpt-4 is saved like any
        // other model.
        if (selectedChatModel.equals("gpt-4") && AlertDialogBuilder.showOutOfCreditsDialog(chatFragment.activity)) {
            AppLog.log("ChatFragment", "prompting for GPT-4 purchase.");
            AlertDialogBuilder.restoreChatModelSelection(chatFragment.activity, chatFragment.modelSpinner);
        } else {
            // apply updates the in-memory prefs at once and writes to disk later, so
            // onModelChanged already sees the new value.
            chatFragment.prefs.edit().putString("chat_model", selectedChatModel).apply();
            chatFragment.onModelChanged();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    public ModelSpinnerListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }
}
