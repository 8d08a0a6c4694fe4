/*
 * Serves RecyclerView items from a database Cursor. swapCursor installs or clears the cursor, the
 * item count and stable ids come from its rows, and onBindViewHolder moves the cursor to each
 * position, reads a ChatMessage and shows it as a sent, received, typing or break row. Binding
 * casts the adapter and holder to MessageListAdapter types, and received text relies on that
 * adapter's id sets, which LineCountChecker fills after layout.
 */
package app.chat;

import com.quatevio.gptapp.R;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView Adapter class that uses a Cursor to retrieve data.
 *
 * @param <V> the view holder class to use for the data.
 */
public abstract class MessageCursorAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    /**
     * getItemId and onBindViewHolder both reposition this cursor, so its current row is whichever
     * position was looked up last.
     */
    public Cursor cursor;
    /**
     * False until a non-null cursor is swapped in. While it is false, the adapter reports no items
     * and both lookups throw.
     */
    public boolean cursorValid;
    public int idColumn;

    public MessageCursorAdapter() {
        // Stable ids let RecyclerView match rows across cursor swaps by the message's "id" value
        // rather than by position.
        setHasStableIds(true);
        swapCursor(null);
    }

    /**
     * Swaps the cursor used by the adapter.
     *
     * @param cursor the new cursor.
     */
    public final void swapCursor(Cursor cursor) {
        // Swapping in the same cursor does nothing. The previous cursor is never closed here, so
        // its owner must close it.
        if (cursor == this.cursor) {
            return;
        }

        if (cursor != null) {
            this.cursor = cursor;
            // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "id"
            // column.
            idColumn = cursor.getColumnIndexOrThrow("id");
            cursorValid = true;
            notifyDataSetChanged();
        } else {
            // Removal is reported while the old cursor is still set, so getItemCount returns the
            // old row count; with 12 rows, 12 items are removed from position 0.
            notifyItemRangeRemoved(0, getItemCount());
            this.cursor = null;
            idColumn = -1;
            cursorValid = false;
        }
    }

    @Override
    public final int getItemCount() {
        if (cursorValid) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    @Override
    public final long getItemId(int position) {
        // A position past the last row fails moveToPosition and throws, rather than returning a
        // wrong id.
        if (!cursorValid) {
            throw new IllegalStateException("Cannot lookup item id when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to get an item id");
        }
        return cursor.getLong(idColumn);
    }

    @Override
    public final void onBindViewHolder(V holder, int position) {
        if (!cursorValid) {
            throw new IllegalStateException("Cannot bind view holder when cursor is in invalid state.");
        }
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("Could not move cursor to position " + position + " when trying to bind view holder");
        }
        // This cast ties binding to MessageListAdapter; any other subclass throws
        // ClassCastException.
        MessageListAdapter adapter = (MessageListAdapter) this;
        MessageListAdapter.MessageViewHolder viewHolder = (MessageListAdapter.MessageViewHolder) holder;
        ChatMessage message = ChatDatabase.readMessage(cursor);
        // Type 1 shows a sent row, types 2, 4 and 5 show received rows, 3 shows the typing
        // indicator, and 6 shows a break row. Any other type leaves the holder's views as they
        // were.
        switch (message.type) {
            case 1: {
                viewHolder.receivedRow.setVisibility(View.GONE);
                viewHolder.sentRow.setVisibility(View.VISIBLE);
                TextView sentText = viewHolder.messageText;
                sentText.setText(message.text);
                viewHolder.breakRow.setVisibility(View.GONE);
                sentText.setOnLongClickListener(new SentMessageLongClickListener(adapter, message, viewHolder));
                break;
            }
            case 2:
            case 4:
            case 5: {
                int layoutPosition = viewHolder.getLayoutPosition();
                Cursor adapterCursor = adapter.cursor;
                ChatMessage current;
                boolean isLast;
                // With 10 rows, layout position 9 is the last one. A null cursor makes the
                // expected last position -1.
                if (layoutPosition == (adapterCursor != null ? adapterCursor.getCount() : 0) - 1) {
                    // The last message is reloaded from the database to get its latest content.
                    Cursor latest = ChatDatabase.queryMessages("id=" + message.rowId, null, null);
                    // If the reload finds no row, the message read from the adapter cursor is
                    // shown instead.
                    current = latest.moveToFirst() ? ChatDatabase.readMessage(latest) : message;
                    latest.close();
                    isLast = true;
                } else {
                    current = message;
                    isLast = false;
                }
                viewHolder.receivedRow.setVisibility(View.VISIBLE);
                viewHolder.sentRow.setVisibility(View.GONE);
                viewHolder.typingView.setVisibility(View.GONE);
                View bubble = viewHolder.receivedLayout;
                bubble.setVisibility(View.VISIBLE);
                viewHolder.breakRow.setVisibility(View.GONE);
                TextView moreView = viewHolder.moreView;
                TextView textView = viewHolder.receivedText;
                // Text is measured only when no rule applies yet. showAll equal to 1, or a known
                // short or expanded id, shows the full text, and a known collapsed id shows 15
                // lines with the more view.
                if (current.showAll != 1 && !adapter.shortIds.contains(current.rowId)
                        && !adapter.expandedIds.contains(current.rowId)) {
                    if (adapter.collapsedIds.contains(current.rowId)) {
                        textView.setText(current.text);
                        moreView.setVisibility(View.VISIBLE);
                        textView.setMaxLines(15);
                    } else {
                        textView.setText(current.text);
                        moreView.setVisibility(View.GONE);
                        textView.setMaxLines(Integer.MAX_VALUE);
                        // The line count is only known after layout, so check it later.
                        new Handler(Looper.getMainLooper()).post(new LineCountChecker(adapter,
                                viewHolder.receivedText, viewHolder.moreView, current.rowId, isLast, 0));
                    }
                } else {
                    textView.setText(current.text);
                    moreView.setVisibility(View.GONE);
                    textView.setMaxLines(Integer.MAX_VALUE);
                }
                ImageView iconView = viewHolder.iconView;
                if (current.type == 5) {
                    iconView.setImageResource(R.drawable.chat_notice_icon);
                } else {
                    iconView.setImageResource(R.mipmap.chat_ai_icon);
                }
                moreView.setOnClickListener(new com.applovin.impl.adview.activity.b.m_2(adapter, 1, current, viewHolder));
                // The long-click listener receives both the message read from the cursor and the
                // possibly reloaded one.
                bubble.setOnLongClickListener(new ReceivedMessageLongClickListener(adapter, message, viewHolder, current));
                break;
            }
            case 3:
                viewHolder.receivedRow.setVisibility(View.VISIBLE);
                viewHolder.sentRow.setVisibility(View.GONE);
                viewHolder.typingView.setVisibility(View.VISIBLE);
                viewHolder.receivedLayout.setVisibility(View.GONE);
                viewHolder.breakRow.setVisibility(View.GONE);
                break;
            case 6:
                viewHolder.receivedRow.setVisibility(View.GONE);
                viewHolder.sentRow.setVisibility(View.GONE);
                viewHolder.breakRow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
