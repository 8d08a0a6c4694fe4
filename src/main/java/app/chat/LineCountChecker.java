/*
 * Measures a received message's text after layout and collapses it to 15 lines with a "more" view
 * when it is longer. The item id is recorded in the adapter's collapsedIds or shortIds, so later
 * binds can skip measuring.
 */
package app.chat;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * A Runnable for use via Handler.post* to get line count on messages.
 */
public final class LineCountChecker implements Runnable {
    public final TextView textView;
    public final TextView moreView;
    public final long itemId;
    public final boolean isLast;
    public final int mode;
    public final MessageListAdapter adapter;

    public LineCountChecker(MessageListAdapter adapter, TextView textView, TextView moreView, long itemId, boolean isLast, int mode) {
        this.adapter = adapter;
        this.textView = textView;
        this.moreView = moreView;
        this.itemId = itemId;
        this.isLast = isLast;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                int lineCount = textView.getLineCount();
                if (lineCount == 0) {
                    // Not laid out yet, so check once more later.
                    new Handler(Looper.getMainLooper()).post(new LineCountChecker(adapter, textView, moreView,
                            itemId, isLast, 1));
                } else if (lineCount > 15) {
                    textView.setMaxLines(15);
                    moreView.setVisibility(View.VISIBLE);
                    adapter.collapsedIds.add(itemId);
                } else if (!isLast) {
                    // The last message is never marked short, so it is measured again each time it
                    // is bound, for example after its reloaded text has grown.
                    adapter.shortIds.add(itemId);
                }
                break;
            }
            default: {
                // The retry pass does not post again. A count still at 0 leaves the item unmarked,
                // so it is measured on its next bind.
                int lineCount = textView.getLineCount();
                if (lineCount > 15) {
                    textView.setMaxLines(15);
                    moreView.setVisibility(View.VISIBLE);
                    adapter.collapsedIds.add(itemId);
                } else if (!isLast && lineCount > 0) {
                    adapter.shortIds.add(itemId);
                }
                break;
            }
        }
    }
}
