/*
 * Routes button clicks to screen changes, and the integer code fixed at construction picks what a
 * click does. Code 0 takes the text stored in the clicked view's tag and hands it to the chat
 * screen. Codes 1 to 7 drive the text tools flow through its static instance and static fields.
 * Every other code raises the step-one reset flag and returns to step one.
 */
package app.chat;

import com.quatevio.gptapp.R;
import android.view.View;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.ChatFragment;
import com.quatevio.gptapp.HomeFragment;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsStep1Fragment;

// This handles clicks on several buttons. The action code picks what a click does.

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Read on every click, so one listener instance always does the same thing.
     */
    public final int action;

    public ActionClickListener(int action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: {
                // Send the command of an explore item to the chat.
                String item = (String) view.getTag();
                AppLog.debug("ExploreFragment", "Tapped on send for command: " + item);
                HomeFragment home = HomeFragment.instance;
                AppLog.log("HomeFragment", "Processing command from outside: " + item);
                AppLog.log("HomeFragment", "Runn immediately? false");
                // The command is stored on the chat fragment with runImmediately false, and only
                // then is the chat tab selected, so the values are in place before the navigation
                // happens.
                ChatFragment chat = home.chatFragment;
                chat.pendingCommand = item;
                chat.runImmediately = false;
                home.bottomNavigation.setSelectedItemId(R.id.navigation_chat);
                return;
            }
            case 1:
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_1);
                return;
            case 2:
                // Codes 2 to 5 differ only in the tool name written to the shared secondaryText
                // field, which is set before the jump to step 3.
                TextToolsFragment.secondaryText = "fix_grammar";
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                return;
            case 3:
                TextToolsFragment.secondaryText = "translate";
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                return;
            case 4:
                TextToolsFragment.secondaryText = "summarize";
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                return;
            case 5:
                TextToolsFragment.secondaryText = "rewrite";
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                return;
            case 6:
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_2);
                return;
            case 7:
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_3);
                return;
            default:
                // Code 1 also returns to step 1, but this path raises the static reset flag first.
                TextToolsStep1Fragment.resetRequested = true;
                TextToolsFragment.instance.goToStep(TextToolsFragment.ToolStep.STEP_1);
                return;
        }
    }
}
