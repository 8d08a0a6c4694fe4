/*
 * On a long press of a received message, marks the bubble as selected and shows the
 * complete-message popup menu above the message text. When the popup closes, the bubble's normal
 * background is restored by the reset task.
 */
package app.chat;

import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.R;

/**
 * A long-click listener for messages in the message list.
 */
public final class ReceivedMessageLongClickListener implements View.OnLongClickListener {
    /**
     * This field is used here only in the log line.
     */
    public final ChatMessage message;
    /**
     * The possibly reloaded copy used by the menu; message is the row read from the adapter
     * cursor.
     */
    public final ChatMessage item;
    public final MessageListAdapter.MessageViewHolder holder;
    public final MessageListAdapter adapter;

    public ReceivedMessageLongClickListener(MessageListAdapter adapter, ChatMessage message, MessageListAdapter.MessageViewHolder holder, ChatMessage item) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public boolean onLongClick(View view) {
        AppLog.debug("MessageListAdapter", "Long press on received message: " + message.text);

        // Change the background of the chat bubble.
        holder.receivedLayout.setBackgroundResource(R.drawable.bubble_received_selected);

        // Pop up the menu
        MessagePopupMenu popup = new MessagePopupMenu(
                adapter.context,
                R.layout.complete_message_menu,
                new androidx.camera.camera2.interop.CallbackDispatcher(adapter, item, 13));
        // The same reset runs as dismissAction and from the dismiss listener. It only sets one
        // resource, so running twice does no harm.
        BackgroundResetTask resetTask = new BackgroundResetTask(holder, 0);
        // Both dismiss hooks are attached before showAbove, so the reset is already in place when
        // the popup first appears.
        popup.dismissAction = resetTask;
        popup.popupWindow.setOnDismissListener(new DismissActionListener(resetTask));
        // The popup is anchored to receivedText, while the selected background goes on
        // receivedLayout.
        popup.showAbove(holder.receivedText);
        // Consumes the long press so no click follows on release.
        return true;
    }
}
