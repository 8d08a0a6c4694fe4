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
 * Chat message list adapter. The three id sets hold per-row selected, hidden and expanded state,
 * keyed by Long ids.
 */
public final class MessageListAdapter extends MessageCursorAdapter {
    public Context context;
    public final ChatFragment chatFragment;
    public final HashSet<Long> selectedIds;
    public final HashSet<Long> hiddenIds;
    public final HashSet<Long> expandedIds;

    public MessageListAdapter(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
        this.selectedIds = new HashSet<>();
        this.hiddenIds = new HashSet<>();
        this.expandedIds = new HashSet<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // context is only set here, so it is null until the first view holder is created. The
        // popup menu and clipboard code read it.
        Context context = viewGroup.getContext();
        this.context = context;
        // Every row inflates the same chat_message layout, which holds both the sent and the
        // received variants.
        MessageViewHolder messageViewHolder = new MessageViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_message, viewGroup, false));
        return messageViewHolder;
    }

    /**
     * Caches each sub-view of a chat_message row so that binding needs no repeated findViewById
     * calls.
     */
    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout sentLayout;
        public final LinearLayout receivedLayout;
        public final TextView nameView;
        public final TextView timeView;
        public final ImageView avatarImage;
        public final ChatTypingIndicatorView typingIndicator;
        public final LinearLayout errorLayout;
        public final TextView messageText;
        public final LinearLayout menuLayout;

        public MessageViewHolder(View view) {
            super(view);
            this.sentLayout = (LinearLayout) view.findViewById(R.id.sentLayout);
            this.receivedLayout = (LinearLayout) view.findViewById(R.id.receivedLayout);
            this.nameView = (TextView) view.findViewById(R.id.nameView);
            this.timeView = (TextView) view.findViewById(R.id.timeView);
            this.avatarImage = (ImageView) view.findViewById(R.id.avatarImage);
            this.typingIndicator = (ChatTypingIndicatorView) view.findViewById(R.id.typing_indicator);
            this.errorLayout = (LinearLayout) view.findViewById(R.id.errorLayout);
            this.messageText = (TextView) view.findViewById(R.id.messageText);
            this.menuLayout = (LinearLayout) view.findViewById(R.id.menuLayout);
        }
    }
}
