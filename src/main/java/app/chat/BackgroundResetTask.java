/*
 * Restores a chat bubble's background drawable when posted. Mode 0 resets the received layout's
 * background, and every other mode resets the sent message text's background, on the view holder
 * given at construction.
 */
package app.chat;

import com.quatevio.gptapp.R;

public final class BackgroundResetTask implements Runnable {
    public final MessageListAdapter.MessageViewHolder holder;
    public final int mode;

    public BackgroundResetTask(MessageListAdapter.MessageViewHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                holder.receivedLayout.setBackgroundResource(R.drawable.bubble_received);
                break;
            default:
                holder.messageText.setBackgroundResource(R.drawable.bubble_sent);
                break;
        }
    }
}
