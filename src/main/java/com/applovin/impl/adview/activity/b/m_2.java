/*
 * A click listener whose kind decides how target, argument and holder are cast. Only kind 1 is
 * handled: target is the MessageListAdapter, argument the ChatMessage, and holder that message's
 * MessageViewHolder.
 */
package com.applovin.impl.adview.activity.b;

import android.view.View;

import app.chat.ChatMessage;
import app.chat.MessageListAdapter;

/**
 * A click listener of the app's own; kind picks what it does, target is what it acts on, argument
 * and holder the values it hands on, each of the type cast for that kind. Kind 1 is the "more" of
 * a collapsed reply: it shows the whole text.
 */
public final class m_2 implements View.OnClickListener {
    public final Object target;
    public final int kind;
    public final Object argument;
    public final Object holder;

    public m_2(Object target, int kind, Object argument, Object holder) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Any other kind does nothing on click.
        switch (kind) {
            case 1: {
                MessageListAdapter adapter = (MessageListAdapter) target;
                ChatMessage message = (ChatMessage) argument;
                MessageListAdapter.MessageViewHolder viewHolder = (MessageListAdapter.MessageViewHolder) holder;
                // Remembered by row id, so the reply stays expanded when its row is bound again.
                adapter.expandedIds.add(message.rowId);
                // Lifting the line limit shows the full reply at once, without waiting for the row
                // to be bound again.
                viewHolder.receivedText.setMaxLines(Integer.MAX_VALUE);
                // The "more" view is hidden because nothing is left to expand.
                viewHolder.moreView.setVisibility(View.GONE);
                break;
            }
        }
    }
}
