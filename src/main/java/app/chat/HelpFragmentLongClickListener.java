/*
 * On a long press in the help screen, shows a dialog titled "Enter Code:" with one text field. OK
 * passes a HelpFragmentListener for the fragment and the field to the button's listener with mode
 * 3, and Cancel just closes the dialog.
 */
package app.chat;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.HelpFragment;
import com.quatevio.gptapp.HelpFragmentListener;
import com.quatevio.gptapp.R;

/**
 * Long-click listener that prompts for a code.
 */
public final class HelpFragmentLongClickListener implements View.OnLongClickListener {
    public final HelpFragment fragment;

    public HelpFragmentLongClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        HelpFragmentListener codeHandler = new HelpFragmentListener(fragment);
        LayoutInflater inflater = (LayoutInflater) fragment.activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null parent because it is handed to the dialog as its
        // view.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.field_layout, null);
        EditText fieldText = layout.findViewById(R.id.fieldText);
        fieldText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Always start out with empty text.
        fieldText.setText("");

        AlertDialogBuilder.createDialogBuilder(fragment.activity)
                .setTitle("Enter Code:")
                .setView(layout)
                .setPositiveButton(R.string.ok, new com.applovin.impl.privacy.a.k_2(codeHandler, fieldText, 3))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Returning false reports the long click as not consumed, so the view may still run its
        // own long-click handling.
        return false;
    }
}
