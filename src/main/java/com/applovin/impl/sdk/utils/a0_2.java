package com.applovin.impl.sdk.utils;

/**
 * A deferred call of the app's own; kind picks the call, target is what it acts on and argument
 * the value it hands on, each of the type cast for that kind.
 */
public final class a0_2 implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public a0_2(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                // Gives the model spinner back the listener taken off while its selection was set.
                ((android.widget.Spinner) target).setOnItemSelectedListener(
                        (android.widget.AdapterView.OnItemSelectedListener) argument);
                break;
            case 21: {
                // The popup is laid out now, so it can be moved up by its own height to sit above
                // the message text.
                app.chat.MessagePopupMenu menu = (app.chat.MessagePopupMenu) target;
                android.widget.TextView anchor = (android.widget.TextView) argument;
                menu.popupWindow.update(anchor, 0,
                        -(anchor.getHeight() + menu.contentView.getHeight()), -1, -1);
                break;
            }
        }
    }
}
