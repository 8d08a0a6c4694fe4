/*
 * On a long press of a sent message, highlights the message's text view and shows the sent-message
 * popup menu above it. A BackgroundResetTask of kind 1 is attached both as dismissAction and as
 * the window's dismiss listener; the received-message listener uses kind 0 instead.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.R;

/**
 * Handles a long press on a sent message. It highlights the text and shows the sent-message menu
 * above it.
 */
public final class SentMessageLongClickListener implements View.OnLongClickListener {
    public final MessageListAdapter adapter;
    public final ChatMessage message;
    public final MessageListAdapter.MessageViewHolder holder;

    @Override
    public final boolean onLongClick(View view) {
        // The full message text is logged at verbose level, whereas the received-message listener
        // logs at debug level.
        AppLog.verbose("MessageListAdapter", "Long press on sent message: " + this.message.text);
        MessageListAdapter.MessageViewHolder messageViewHolder = this.holder;
        // The highlight stays until the popup closes. The reset task restores the background from
        // the dismiss listener.
        messageViewHolder.messageText.setBackgroundResource(R.drawable.highlighted_msg_background);
        // Unlike the received-message listener, this dispatcher gets this listener and the holder,
        // with code 14, rather than the adapter and a message.
        MessagePopupMenu messagePopupMenu = new MessagePopupMenu(this.adapter.context, R.layout.sent_message_menu, new androidx.camera.camera2.interop.CallbackDispatcher(this, messageViewHolder, 14));
        BackgroundResetTask dismissAction = new BackgroundResetTask(messageViewHolder, 1);
        // This is set before showing, so closing the popup by any route restores the background.
        messagePopupMenu.dismissAction = dismissAction;
        messagePopupMenu.popupWindow.setOnDismissListener(new DismissActionListener(dismissAction));
        messagePopupMenu.showAbove(messageViewHolder.messageText);
        // Returning true consumes the press, so no ordinary click follows it.
        return true;
    }

    public SentMessageLongClickListener(MessageListAdapter adapter, ChatMessage message, MessageListAdapter.MessageViewHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }
}
