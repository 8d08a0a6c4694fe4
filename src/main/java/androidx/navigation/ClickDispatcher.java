/*
 * One click listener shared by two unrelated buttons, chosen by kind. Kind 6 makes a text view on
 * the purchase screen visible again. Kind 7 opens a single-field text dialog for the step 2 text
 * tool. Clicks are ignored for any other kind, and the clicked view itself is never read.
 */
package androidx.navigation;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.applovin.impl.privacy.a.k_2;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.PurchaseActivity;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsStep2Fragment;

/**
 * A click listener of the app's own; kind picks what a click does on target, which must have the
 * type cast for that kind.
 */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                // The pay-as-you-go info view shows the pay-as-you-go text again, which
                // expanding a plan hides.
                ((PurchaseActivity) target)
                        .findViewById(R.id.purchase_payg_text)
                        .setVisibility(View.VISIBLE);
                break;
            case 7: {
                // Asks for a custom command; OK stores it and goes on to step 3.
                TextToolsStep2Fragment step2 = (TextToolsStep2Fragment) target;
                // Inflating with a null root means the layout's root layout parameters are not
                // applied to any parent. setView then places the FrameLayout inside the dialog.
                FrameLayout layout = (FrameLayout) LayoutInflater.from(step2.activity)
                        .inflate(R.layout.text_input_dialog, null);
                EditText text = layout.findViewById(R.id.tool_input);
                // Plain single-line text that capitalizes the first letter of each sentence. There
                // is no multi-line flag, so the field stays on one line.
                text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                // The positive button's listener receives the fragment, the EditText and 7. The
                // negative button has no listener, so it only dismisses the dialog.
                AlertDialogBuilder.createDialogBuilder(step2.activity)
                        .setTitle(R.string.custom_command)
                        .setView(layout)
                        .setPositiveButton(R.string.ok_button, new k_2(step2, text, 7))
                        .setNegativeButton(R.string.cancel_button, null)
                        .show();
                break;
            }
        }
    }
}
