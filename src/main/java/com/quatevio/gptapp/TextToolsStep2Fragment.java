package com.quatevio.gptapp;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.chat.ActionClickListener;

/**
 * Fragment to show the input text and give some choices for manipulating it.
 */
public class TextToolsStep2Fragment extends BaseFragment {
    public static final int INITIAL_STATE = 0;
    public TextView outputView;
    /**
     * Compared on resume to decide whether the scroll position should reset.
     */
    public String lastText;  // Text shown most recently
    public View rootView;

    public TextToolsStep2Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            // We will use the parent view saved earlier.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_text_tools_2,
                container, false);

        // Set up output view.
        outputView = rootView.findViewById(R.id.text_tools_2_output);
        // Lets the TextView scroll its own content.
        outputView.setMovementMethod(new ScrollingMovementMethod());
        lastText = TextToolsFragment.inputText;

        // Set up the buttons.
        rootView.findViewById(R.id.text_tools_2_back).setOnClickListener(
                new ActionClickListener(1));
        rootView.findViewById(R.id.text_tools_2_fix_grammar).setOnClickListener(
                new ActionClickListener(2));
        rootView.findViewById(R.id.text_tools_2_translate).setOnClickListener(
                new ActionClickListener(3));
        rootView.findViewById(R.id.text_tools_2_summarize).setOnClickListener(
                new ActionClickListener(4));
        rootView.findViewById(R.id.text_tools_2_rewrite).setOnClickListener(
                new ActionClickListener(5));
        rootView.findViewById(R.id.text_tools_2_custom).setOnClickListener(
                new androidx.navigation.ClickDispatcher(this, 7));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.log("TextToolsStep2", "Text: " + TextToolsFragment.inputText);
        // Refreshed on every resume, because the view is reused when coming back from other steps.
        outputView.setText(TextToolsFragment.inputText);

        // If the text is new reset the scrolling position to zero.
        if (! lastText.equals(TextToolsFragment.inputText)) {
            outputView.scrollTo(0, 0);
            lastText = TextToolsFragment.inputText;
        }
    }
}
