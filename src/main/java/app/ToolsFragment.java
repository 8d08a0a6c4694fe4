/*
 * A fragment with three tabs that swap the create, edit and analyze image fragments in one
 * container, plus a line showing how much usage is left. The view, tab listener and child
 * fragments are built once and reused when the view is created again. instance and
 * BucketManager.purchaseCallback are rebound each time, so purchase notices call refreshUsage.
 * onViewCreated shows the create tab the first time and later replays selectedTab. onResume
 * refreshes usage and may switch tabs based on GptApp.launchIntent.
 */
package app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.AlertDialogBuilder;
import com.quatevio.gptapp.BaseFragment;
import com.quatevio.gptapp.BucketManager;
import com.quatevio.gptapp.GptApp;
import com.quatevio.gptapp.ImageAnalyzeFragment;
import com.quatevio.gptapp.ImageCreationFragment;
import com.quatevio.gptapp.ImageEditFragment;
import com.quatevio.gptapp.R;
import com.google.android.material.tabs.TabLayout;

import app.chat.ChatDatabase;

/**
 * Hosts the create, edit and analyze image tabs, and shows how much usage is left.
 */
public class ToolsFragment extends BaseFragment {

    /**
     * A static field, reassigned on every onCreateView, so it refers to the fragment that most
     * recently built or reused its view.
     */
    public static ToolsFragment instance;
    public ImageEditFragment editFragment;
    public ImageCreationFragment createFragment;
    public ImageAnalyzeFragment analyzeFragment;
    public View rootView;
    public TabLayout tabLayout;
    public int selectedTab; // The tab currently selected, at the time we last recorded our view state.
    /**
     * Stays false until the first onViewCreated shows the create tab. After that, onViewCreated
     * replays selectedTab instead.
     */
    public boolean initialized = false;
    public TabLayout.OnTabSelectedListener tabListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setActionBarTitle(getString(R.string.image_tools));
        // instance and the purchase callback are rebound on every call, before the early return,
        // so that they always point at this fragment.
        instance = this;
        // refreshUsage reads rootView, which this same call sets below if it is still null, so the
        // callback finds a built view.
        BucketManager.purchaseCallback = new Runnable() {
            @Override
            public void run() {
                AppLog.verbose("TextToolsFragment", "Received notice of purchase updates.");
                refreshUsage();
            }
        };
        // A view that was already built is reused, so the tabs, listener and child fragments are
        // made only once.
        if (rootView != null) return rootView;
        rootView = inflater.inflate(R.layout.fragment_tools, container, false);
        tabLayout = rootView.findViewById(R.id.text_tool_tabs);
        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                AppLog.log("TextToolsFragment", "Selected tab: " + tab.getPosition());
                // Positions 0, 1 and 2 map to create, edit and analyze. Any other position changes
                // nothing, and selectedTab is kept.
                switch (tab.getPosition()) {
                    case 0: {
                        AppLog.log("TextToolsFragment", "Create Selected");
                        // commit() is asynchronous, so the child fragment is actually swapped on a
                        // later main-thread pass, not inside this callback.
                        childFragments.beginTransaction().replace(R.id.text_tools_fragment_container, createFragment).commit();
                        selectedTab = 0;
                        break;
                    }
                    case 1: {
                        AppLog.log("TextToolsFragment", "Edit Selected");
                        childFragments.beginTransaction().replace(R.id.text_tools_fragment_container, editFragment).commit();
                        selectedTab = 1;
                        break;
                    }
                    case 2: {
                        AppLog.log("TextToolsFragment", "Analyze Selected");
                        childFragments.beginTransaction().replace(R.id.text_tools_fragment_container, analyzeFragment).commit();
                        selectedTab = 2;
                        break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);
        // The children are created after the listener is registered. The listener reads them only
        // when a tab is selected, which happens after this method returns.
        createFragment = new ImageCreationFragment();
        editFragment = new ImageEditFragment();
        analyzeFragment = new ImageAnalyzeFragment();
        this.attachBanner(rootView, "YOUR_AD_UNIT_ID");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On the first view the create tab is shown. Later views restore the last selected tab by
        // calling the listener directly.
        if (!initialized) {
            // Set up the ImageCreationFragment as the first tab
            childFragments.beginTransaction().replace(R.id.text_tools_fragment_container, createFragment).commit();
            initialized = true;
            selectedTab = 0;
        } else {
            AppLog.verbose("TextToolsFragment", "Sanity test.");
            // selectTab on a tab that is already selected reaches only the empty onTabReselected.
            // Calling onTabSelected directly always commits the saved tab's fragment again.
            tabListener.onTabSelected(tabLayout.getTabAt(selectedTab));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setActionBarTitle(getString(R.string.image_tools));
        // Usage is refreshed on every resume as well as on purchase notices, so the text matches
        // the balance each time this screen comes back.
        refreshUsage();

        // Determine if we were sent here to perform scan or edit.
        Intent intent = GptApp.launchIntent;
        // The review prompt is considered only when there is no launch intent.
        if (intent == null) {
            AlertDialogBuilder.maybeShowReviewPrompt(activity);
            return;
        }
        String type = intent.getType();
        // Only an image intent with a stream switches tabs: analyze goes to tab 2, a scan leaves
        // the tab as it is, and anything else goes to edit (tab 1).
        if ((type != null) && (type.startsWith("image/")) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // is_analyzing is checked first, so an intent that carries both flags goes to the
            // analyze tab.
            if (intent.getBooleanExtra("is_analyzing", false)) {
                AppLog.verbose("TextToolsFragment", "Received request to analyze image.");
                tabLayout.selectTab(tabLayout.getTabAt(2));
            } else if (intent.getBooleanExtra("is_scanning", false)) {
                // NOP
            } else {
                AppLog.verbose("TextToolsFragment", "Received request to edit image.");
                tabLayout.selectTab(tabLayout.getTabAt(1));
            }
        }

    }


    /**
     * Shows or hides the banner ad view. false removes it from the layout.
     */
    public final void setBannerVisible(boolean visible) {
        bannerAd.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void refreshUsage() {
        // Only bucket type 2 is asked for.
        long balance = BucketManager.getBalanceForTypes(new int[]{2});
        TextView usageText = rootView.findViewById(R.id.subscription_usage_text);
        // Long.MAX_VALUE stands for an unlimited balance.
        if (balance == Long.MAX_VALUE) {
            // Unlimited
            usageText.setVisibility(View.GONE);
        } else {
            usageText.setVisibility(View.VISIBLE);
            // Worked example: balance 1000, minimum cost 10 and maximum cost 50 give max 100 and
            // min 20 uses.
            long max = balance/ChatDatabase.getMinUsageCost();
            // Integer division rounds down. Balance 25 with costs 10 and 50 gives max 2 and min 0,
            // and balance 5 gives max 0, which picks the may-fail message.
            long min = balance/ChatDatabase.getMaxUsageCost();
            // max is 0 when the balance is below the cheapest cost, so the "may fail" message is
            // shown with 0 instead.
            if (max == 0) {
                usageText.setText(
                        getString(R.string.sub_info_may_fail, String.format("%,d", balance), String.valueOf(0)));
            } else {
                usageText.setText(
                        getString(R.string.subscription_usage_msg, String.valueOf(balance),
                                String.valueOf(min), String.valueOf(max)));
            }
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
