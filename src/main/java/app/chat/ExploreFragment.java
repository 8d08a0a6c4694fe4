/*
 * Shows example commands as an expandable list, with one tab per entry of OptionGroups.groups. The
 * tab position is used directly as an index into that list, so tabs are added in list order. A tab
 * change swaps the adapter's section and tab index and then invalidates the list. Rows in tabs
 * after the first get bracketed text and a send button, which hands the row's text to
 * ActionClickListener code 0 through the view tag. The view is built once and reused on later
 * onCreateView calls.
 */
package app.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BaseFragment;
import com.quatevio.gptapp.R;

// This class represents the Explore fragment, which allows the user to explore some commands
// to use with the LLMs.

public class ExploreFragment extends BaseFragment {

    public View rootView;
    public SectionAdapter adapter;
    public ExpandableListView commandList;
    public TabLayout tabLayout;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        AppLog.log("ExploreFragment", "onCreateView() called. _root null? " + (rootView== null));

        // The title is set before the cached-view check, so it is refreshed each time the fragment
        // is shown again.
        activity.setActionBarTitle(getString(R.string.explore));

        // Returning the cached view keeps the tabs and the tab listener from being added a second
        // time.
        if (rootView != null) {
            return rootView;
        }

        // inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_explore, container, false);

        AppUtils.logAnalyticsEvent("ExploreOpen", null, null);

        // Setup the list
        commandList = rootView.findViewById(R.id.command_list);
        // The adapter starts on group 0, which matches tab 0.
        adapter = new SectionAdapter(OptionGroups.groups.get(0));
        commandList.setAdapter(adapter);

        // Setup the tabs
        tabLayout = rootView.findViewById(R.id.tab_bar);
        for (int i = 0; i < OptionGroups.groups.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(OptionGroups.groups.get(i).title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int currentTabIndex = tab.getPosition();
                AppLog.debug("ExploreFragment", "Tab Selected: " + currentTabIndex);
                OptionGroups.Group section = OptionGroups.groups.get(tab.getPosition());
                // selectedTab and section change together, because ids and row layout depend on
                // the tab index while the row contents come from the section.
                adapter.selectedTab = currentTabIndex;
                adapter.section = section;
                adapter.notifyDataSetInvalidated();
                AppUtils.logAnalyticsEvent("ExploreChangeSection",
                        null, null);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // nothing to do
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // nothing to do
            }
        });

        // Setup the banner ad
        attachBanner(rootView, "YOUR_BANNER_AD_UNIT_ID");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setActionBarTitle(getString(R.string.explore));
        AlertDialogBuilder.maybeShowReviewPrompt(activity);
    }

    // Used to adapt data for each command group to the expandable list.
    public final class SectionAdapter extends BaseExpandableListAdapter {

        /**
         * Swapped in place on tab changes instead of building a new adapter.
         */
        public OptionGroups.Group section;
        public int selectedTab = 0;
        public final String openBracket, closeBracket;

        public SectionAdapter(OptionGroups.Group section) {
            this.section = section;
            // The first and last characters of the resource become the brackets, so the string
            // needs at least one character or substring throws.
            String bracket = getString(R.string.square_brackets);
            openBracket = bracket.substring(0, 1);
            closeBracket = bracket.substring(bracket.length() - 1, bracket.length());
        }

        @Override
        public boolean hasStableIds() {
            // Because stable ids are promised, getGroupId and getChildId fold in the tab index to
            // keep the same positions in different tabs apart.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return section.options.get(groupPosition).examples.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example for tab 2, group 3, child 4: 3*100 + 1000*2 + 4 + 1 = 2305. That is one
            // above the group id 2300, so a child id never equals its own group's id.
            return groupPosition * 100 + 1000 * selectedTab + childPosition + 1;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call, and the recycled view argument is not used.
            LinearLayout layout = (LinearLayout)getLayoutInflater().inflate(
                    R.layout.explore_item_row, null);
            String item = section.options.get(groupPosition).examples.get(childPosition);

            // Put the prompt text in the middle.
            TextView textView = layout.findViewById(R.id.prompt_text);
            // Tab 0 shows plain text with no button, and every later tab shows bracketed text and
            // a send button.
            if (selectedTab > 0) {
                // Put brackets around the text.
                textView.setText(openBracket + item + closeBracket);
            } else {
                textView.setText(item);
            }

            // Add an action button
            ImageView actionButton = layout.findViewById(R.id.action_button);
            if (selectedTab > 0) {
                actionButton.setVisibility(View.VISIBLE);
                // The tag carries the raw text without brackets, and that is what the click
                // listener sends to chat.
                actionButton.setTag(item);
                actionButton.setOnClickListener(new ActionClickListener(0));
            } else {
                actionButton.setVisibility(View.GONE);
            }

            return layout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return section.options.get(groupPosition).examples.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return section.options.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition * 100 + 1000 * selectedTab;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            TextView textView = (TextView) getLayoutInflater().inflate(
                    R.layout.explore_group_header, null);
            textView.setText(section.options.get(groupPosition).title);
            return textView;
        }

        @Override
        public int getGroupCount() {
            return section.options.size();
        }
    }
}
