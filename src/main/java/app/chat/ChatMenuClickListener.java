/*
 * Handles clicks for two kinds of view, chosen by action: 0 for an item in a MessagePopupMenu and
 * 1 for a preference row in PrefsFragment. target and extra are untyped and are cast in onClick
 * according to action, so whoever constructs the listener must pass the matching pair. For popup
 * items, the CallbackDispatcher passed as extra decides between the message actions of a
 * MessageListAdapter and the resend action of a SentMessageLongClickListener. The popup is
 * dismissed afterwards in either case.
 */
package app.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quatevio.gptapp.R;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.ChatFragment;
import com.quatevio.gptapp.ChatTtsListener;
import com.quatevio.gptapp.PrefsFragment;
import com.safedk.android.utils.Logger;

public final class ChatMenuClickListener implements View.OnClickListener {
    public final int action;
    public final Object target;
    public final Object extra;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        Object extra = this.extra;
        Object target = this.target;
        // Any action other than 0 or 1 does nothing.
        switch (i) {
            case 0:
                MessagePopupMenu messagePopupMenu = (MessagePopupMenu) target;
                MessagePopupMenu.PopupCallback popupCallback = (MessagePopupMenu.PopupCallback) extra;
                int id = view.getId();
                // The dispatcher's kind selects the menu, while its target and argument carry the
                // objects that menu acts on.
                androidx.camera.camera2.interop.CallbackDispatcher menuAction = (androidx.camera.camera2.interop.CallbackDispatcher) popupCallback;
                int menuType = menuAction.kind;
                Object second = menuAction.argument;
                Object first = menuAction.target;
                // Kind 13 is the menu with copy, share and speak. Every other kind is cast as the
                // resend menu's listener and view holder.
                switch (menuType) {
                    case 13: {
                        MessageListAdapter adapter = (MessageListAdapter) first;
                        ChatMessage message = (ChatMessage) second;
                        if (id == R.id.menu_copy) {
                            ((ClipboardManager) adapter.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(adapter.context.getString(R.string.app_name), message.text));
                            break;
                        }
                        if (id == R.id.menu_share) {
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", message.text);
                            Context context = adapter.context;
                            // The send intent is wrapped in a chooser titled with the
                            // share_message string, so the user picks the receiving app.
                            startActivityLogged(context, Intent.createChooser(intent, context.getString(R.string.share_message)));
                            break;
                        }
                        if (id == R.id.menu_speak) {
                            String text = message.text;
                            ChatFragment chatFragment = adapter.chatFragment;
                            // The whole text is streamed to the fragment's player as one chunk,
                            // and finishInput then marks the input complete.
                            chatFragment.ttsPlayer.startStreaming(text, new ChatTtsListener(chatFragment));
                            chatFragment.ttsPlayer.finishInput();
                        }
                        break;
                    }
                    default: {
                        SentMessageLongClickListener longClickListener = (SentMessageLongClickListener) first;
                        MessageListAdapter.MessageViewHolder holder = (MessageListAdapter.MessageViewHolder) second;
                        if (id == R.id.menu_send_again) {
                            // Resends the text currently shown in the holder's view, not a copy
                            // stored on a ChatMessage.
                            longClickListener.adapter.chatFragment.sendMessage(holder.messageText.getText().toString(), false);
                        }
                        break;
                    }
                }
                // The popup is dismissed after every item click, including ids that matched no
                // action.
                messagePopupMenu.popupWindow.dismiss();
                return;
            case 1:
                PrefsFragment prefsFragment = (PrefsFragment) target;
                PrefsFragment.PrefRow prefRow = (PrefsFragment.PrefRow) extra;
                // The dialog is prefilled with the stored wake_word_sensitivity, or 50 if none is
                // stored. The key and the row go to a CallbackListener of kind 15, which handles
                // the entered value.
                AlertDialogBuilder.showTextInputDialog(prefsFragment.activity, prefsFragment.getString(R.string.wake_word_sensitivity), String.valueOf(prefsFragment.prefs.getInt("wake_word_sensitivity", 50)), new androidx.camera.core.processing.CallbackListener(prefsFragment, 15, "wake_word_sensitivity", prefRow));
                return;
        }
    }

    public ChatMenuClickListener(Object target, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Logs the call first, then starts the activity. A null intent is logged but nothing is
     * started.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
