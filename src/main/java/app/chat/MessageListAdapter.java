/*
 * Supplies chat message rows to a RecyclerView, inflating the chat_message layout into a
 * MessageViewHolder that keeps references to each child view. The adapter records the context it
 * inflates with, which ChatMenuClickListener uses for the clipboard, for string lookups and to
 * start activities. It also holds the ChatFragment used for resending and speech.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatevio.gptapp.ChatFragment;
import com.quatevio.gptapp.R;
import com.qifan.library.ChatTypingIndicatorView;

import java.util.HashSet;

/**
 * Chat message list adapter. The three id sets hold, by row id, the replies measured as short,
 * those collapsed to 15 lines with "more", and those the user expanded.
 */
public final class MessageListAdapter extends MessageCursorAdapter {
    /**
     * Set on every onCreateViewHolder call, and null until the first holder is created.
     */
    public Context context;
    public final ChatFragment chatFragment;
    public final HashSet<Long> shortIds;
    public final HashSet<Long> collapsedIds;
    public final HashSet<Long> expandedIds;

    public MessageListAdapter(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
        // The sets start empty and hold boxed Long row ids, so a lookup must pass a long; an int
        // would box to Integer and never match.
        this.shortIds = new HashSet<>();
        this.collapsedIds = new HashSet<>();
        this.expandedIds = new HashSet<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        this.context = context;
        // attachToRoot is false because RecyclerView adds the item view itself.
        MessageViewHolder messageViewHolder = new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_message, viewGroup, false));
        return messageViewHolder;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout sentRow;
        public final LinearLayout receivedLayout;
        public final TextView receivedText;
        public final TextView moreView;
        public final ImageView iconView;
        public final ChatTypingIndicatorView typingView;
        public final LinearLayout breakRow;
        public final TextView messageText;
        public final LinearLayout receivedRow;

        public MessageViewHolder(View view) {
            super(view);
            // Field names differ from the layout ids they bind; for example, receivedText reads
            // nameView and moreView reads timeView. Layout changes must keep these ids.
            this.sentRow = (LinearLayout) view.findViewById(R.id.sentLayout);
            this.receivedLayout = (LinearLayout) view.findViewById(R.id.receivedLayout);
            this.receivedText = (TextView) view.findViewById(R.id.nameView);
            this.moreView = (TextView) view.findViewById(R.id.timeView);
            this.iconView = (ImageView) view.findViewById(R.id.avatarImage);
            this.typingView = (ChatTypingIndicatorView) view.findViewById(R.id.typing_indicator);
            this.breakRow = (LinearLayout) view.findViewById(R.id.errorLayout);
            this.messageText = (TextView) view.findViewById(R.id.messageText);
            this.receivedRow = (LinearLayout) view.findViewById(R.id.menuLayout);
        }
    }
}
