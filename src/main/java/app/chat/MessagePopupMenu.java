/*
 * Builds a focusable popup from a layout whose root is a LinearLayout, and routes the click of
 * each direct child to ChatMenuClickListener with action 0. It passes along the dispatcher that
 * decides what each item does. showAbove places the popup over a text view and then posts a
 * follow-up to the main thread.
 */
package app.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class MessagePopupMenu {
    public Runnable dismissAction;
    public final Context context;
    public final View contentView;
    public final PopupWindow popupWindow;

    public interface PopupCallback {
    }

    public MessagePopupMenu(Context context, int layoutRes, androidx.camera.camera2.interop.CallbackDispatcher menuAction) {
        this.context = context;
        View content = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutRes, (ViewGroup) null);
        this.contentView = content;
        // The popup wraps its content size and is focusable, so it takes focus while shown.
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow = popupWindow;
        popupWindow.setElevation(10.0f);
        // The root of layoutRes must be a LinearLayout. Only its direct children get listeners, so
        // views nested deeper receive no click handler from here.
        LinearLayout linearLayout = (LinearLayout) content;
        int index = 0;
        while (index < linearLayout.getChildCount()) {
            linearLayout.getChildAt(index).setOnClickListener(new ChatMenuClickListener(this, menuAction, 0));
            index++;
        }
    }

    public final void showAbove(TextView textView) {
        // The offset is minus the view's height. For a view 120 px tall, the popup's top lands at
        // the view's top instead of below it.
        this.popupWindow.showAsDropDown(textView, 0, textView.getHeight() * (-1), 0);
        // Posted to the main looper, so it runs after this call returns.
        new Handler(Looper.getMainLooper()).post(new com.applovin.impl.sdk.utils.a0_2(this, textView, 21));
    }
}
