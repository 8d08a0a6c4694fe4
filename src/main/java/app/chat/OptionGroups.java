/*
 * Holds the Explore screen's example prompts as a static list of groups, each with ordered options
 * and their example texts. Titles and examples are read from string resources at the moment they
 * are created or added, so they use the locale in effect then. addExample appends in call order
 * and keeps duplicates.
 */
package app.chat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The Explore screen's example prompts: groups (one tab each) of options (one expandable row
 * each) holding example texts. GptApp fills groups at start-up.
 */
public final class OptionGroups {
    /**
     * This field is static and shared by every reader, and it stays null until it is assigned.
     */
    public static List<Group> groups;

    public static final class Group {
        public final String title;
        public final List<Option> options = new ArrayList<>();

        public Group(Context context, int titleRes) {
            this.title = context.getString(titleRes);
        }
    }

    public static final class Option {
        public final Context context;
        public final String title;
        public final List<String> examples = new ArrayList<>();

        public Option(Context context, int titleRes) {
            this.context = context;
            this.title = context.getString(titleRes);
        }

        public void addExample(int textRes) {
            examples.add(context.getString(textRes));
        }
    }
}
