/*
 * Builds a purchase screen with two tabs, subscriptions and pay-as-you-go, over an expandable list
 * of plans read from local product and bucket tables. onCreate fills the intro and pay-as-you-go
 * texts from the trial-day count and the first matching buckets, then creates PlanAdapter and
 * calls showTab(0). Each tab switch sets the adapter's showSubscriptions flag, reloads its plan
 * lists and invalidates the list, so group and child views are rebuilt for that mode. Each plan's
 * child view shows one or two credit buckets, formatted by bindPriceInfo with addInfoRow rows,
 * plus buy buttons whose listeners receive the adapter.
 */
package com.quatevio.gptapp;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.ProductInfoDao;
import app.chat.PurchaseClickListener;

/*
 * Displays a screen for a user to choose a subscription price or "pay as you go"
 * credit purchase.
 */

public class PurchaseActivity extends BaseActivity {
    public ExpandableListView planList;
    /**
     * Created in onCreate; showTab dereferences it, so showTab must not run before onCreate has
     * assigned it.
     */
    public PlanAdapter adapter;
    /**
     * Trial-day count from AppUtils.getTrialDays; above 0 it selects the trial wording in the
     * intro text, while in showTab any non-zero value selects the trial button text.
     */
    public int subscriptionCount;

    // If this variable is true, then we will finish the activity when we display next.
    public boolean finishOnResume = false;

    /**
     * Result reported when the user leaves through the action bar's up button.
     */
    public static final int DEFAULT_RESULT = RESULT_CANCELED;

    // Abbreviations for GPT models, for display.
    public String chatModelName;
    /**
     * Both names are read from string resources at the start of onCreate and fill the model-name
     * placeholders in bindPriceInfo.
     */
    public String imageModelName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.make_puchase);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Force portrait orientation on undefined, small and normal screen sizes.
        Configuration config = getResources().getConfiguration();
        // Masks screenLayout down to its size bits so they can be compared with the
        // SCREENLAYOUT_SIZE constants; large and extra-large screens are left free to rotate.
        int screenSize = config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if ((screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED) ||
                (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) ||
                (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppLog.log(tag, "Forcing portrait orientation.");
        }

        // Only JSONException is caught: if the remote purchase_options value does not parse,
        // control jumps to the catch, and every step below, from the trial count to the info click
        // handler, is skipped.
        try {
            chatModelName = getString(R.string.gpt_model_name1);
            imageModelName = getString(R.string.gpt_model_image1);

            JSONObject purchaseObj = new JSONObject(AppUtils.remoteConfig.
                    getString("purchase_options"));

            finishOnResume = false;
            subscriptionCount = AppUtils.getTrialDays();

            // Set the introductory text.
            {
                TextView purchaseText = findViewById(R.id.purch_text);
                if (subscriptionCount > 0)
                {
                    purchaseText.setText(R.string.purchase_text_with_trial);
                }
                else  // Not trial
                {
                    // Without trial days the intro fills its placeholder with
                    // AppUtils.getLowestPrice().
                    purchaseText.setText(getString(R.string.purchase_text_without_trial,
                            AppUtils.getLowestPrice()));
                }
            }

            // Find out the rate that tokens would purchase with 'fill up'
            long tokensPerDollar = 0;
            // Tokens per dollar comes from the first bucket with source_type 0 flagged
            // for_gpt_3_5 (0 without one). Its fillUpCredits are then turned into words for one
            // dollar.
            Cursor cursor = BucketDao.queryBuckets("source_type=0 and for_gpt_3_5=1",
                    null, null);
            // The cursor is closed whether or not a row was found, and a missing row leaves the
            // rate at 0 for estimateWordsForCost.
            if (cursor.moveToNext()) {
                Bucket bucket = BucketDao.fromCursor(cursor);
                tokensPerDollar = bucket.fillUpCredits;
            }
            cursor.close();
            // The second argument 1 matches what bindPriceInfo passes for chatModelName's rows, so
            // this rate lines up with the chat feature rows.
            long wordsPerDollar = BucketManager.estimateWordsForCost(tokensPerDollar, 1);

            // image fill up
            long imagesPerDollar = 0;
            // The image rate comes from the first source_type 0 bucket flagged for_images (0
            // without one). It is shown as a range through getRemainingRequestsRange, not as a
            // word count.
            cursor = BucketDao.queryBuckets("source_type=0 and for_images=1",
                    null, null);
            if (cursor.moveToNext()) {
                Bucket imageBucket = BucketDao.fromCursor(cursor);
                imagesPerDollar = imageBucket.fillUpCredits;
            }
            cursor.close();

            // PAYG text
            TextView paygText = findViewById(R.id.purchase_payg_text);
            // Fills four placeholders in order: the word count as plain digits, with no grouping
            // commas unlike the "%,d" values elsewhere; the chat model name; the image range
            // string; and the image model name.
            paygText.setText(getString(R.string.purchase_payg, String.valueOf(wordsPerDollar),
                    getString(R.string.gpt_model_name1), BucketManager.getRemainingRequestsRange(imagesPerDollar),
                    getString(R.string.gpt_model_image1)));

            planList = findViewById(R.id.plan_id);
            adapter = new PlanAdapter();
            // The list draws the subscription plans that PlanAdapter's constructor already loaded.
            planList.setAdapter(adapter);
            // No collapse listener is set, so this listener only ever hides the pay-as-you-go
            // text.
            planList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int arg0) {
                    // Hide the PAYG text when the user expands the plan.
                    findViewById(R.id.purchase_payg_text).setVisibility(View.GONE);
                }
            });

            // Set up the tab view.
            TabLayout tabLayout = findViewById(R.id.purchase_tabs);
            // Tab positions map straight onto showTab: position 0 is subscriptions and any other
            // position is pay-as-you-go.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int index = tab.getPosition();
                    AppLog.debug("PurchaseActivity", "Tab Selected: " + index);
                    showTab(index);
                }

                // Unselect and reselect need no work, since showTab rebuilds the list on the next
                // selection.
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Show either the subscription or payg section to start with.
            showTab(0);

            // Set the onClick handler for the info view.
            findViewById(R.id.purchase_payg_info).setOnClickListener(
                    new androidx.navigation.ClickDispatcher(this, 6));
        } catch (JSONException ex) {
            // Logged only; the screen stays open with whatever was set before the failing parse.
            AppUtils.logUnexpectedJson("PurchaseActivity", ex);
        }
    }

    /* Call this when the user selects a different tab. This will load up the
    proper pricing info and update any text to reflect the change. (such as
    the number of free trial days)
     */
    public void showTab(int tabIndex) {
        TextView buttonText = findViewById(R.id.purch_but_text);
        if (tabIndex == 0) {
            if (subscriptionCount == 0)
                buttonText.setText(R.string.save_more_choose_month);
            else {
                // Trial days
                String subText = getText(R.string.save_more_choose_month_trial).toString();
                // The resource text is a format pattern: with 7 trial days its placeholder becomes
                // "7", and the result is parsed as HTML so markup in the resource is rendered.
                String subText2 = String.format(subText, String.valueOf(subscriptionCount));
                buttonText.setText(Html.fromHtml(subText2));
            }
        }
        else
            buttonText.setText(R.string.get_credits_now);
        // The flag must be set before loadPlans, which reads it to pick the product queries, and
        // before the list redraws, since every adapter method branches on it.
        adapter.showSubscriptions = (tabIndex == 0);
        adapter.loadPlans();
        // Invalidating makes the list drop its old rows and ask the adapter again for groups, ids
        // and views in the new mode.
        adapter.notifyDataSetInvalidated();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // User clicks the "Back button" on the navigation bar.
                // We do nothing, but exit out of this activity.
                setResult(DEFAULT_RESULT);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the flag is true the activity closes as soon as it returns to the foreground;
        // onCreate starts it at false.
        if (finishOnResume)
            finish();
    }

    /* This adapter populates the expansion list with plans. The group view
    shows the plan name and prices, and the child view shows the terms,
    trial info and purchase buttons.
     */
    public class PlanAdapter extends BaseExpandableListAdapter {
        /**
         * primaryPlans sets the group count; in subscription mode secondaryPlans holds the type 2
         * product at the same index, used for the second button and the subtitle.
         */
        public final ArrayList<ProductInfo> primaryPlans = new ArrayList<>();
        public final ArrayList<ProductInfo> secondaryPlans = new ArrayList<>();
        /**
         * Read once when the adapter is built; both subscription queries filter on this product
         * id.
         */
        public final String newSubProductId = AppUtils.remoteConfig.getString("new_sub_product_id2");
        /** The activity, for the buy buttons' listeners. */
        public final PurchaseActivity purchaseActivity = PurchaseActivity.this;
        /**
         * Starts true so the constructor's loadPlans fills the subscription lists, matching the
         * showTab(0) call in onCreate.
         */
        public boolean showSubscriptions = true;

        // Default constructor
        public PlanAdapter() {
            loadPlans();
        }

        // This loads the plans on the screen.
        public void loadPlans() {
            // Both lists are cleared first so a reload after a tab switch does not append to the
            // previous tab's plans; in pay-as-you-go mode secondaryPlans stays empty.
            primaryPlans.clear();
            secondaryPlans.clear();

            Cursor cursor;
            if (showSubscriptions) {
                String selection = "type=1 and product_id='" + newSubProductId + "'";
                // Both subscription queries sort by base_plan_id, so entry i of primaryPlans and
                // entry i of secondaryPlans are paired for group i.
                cursor = ProductInfoDao.queryProducts(selection, "base_plan_id asc", null);
                while (cursor.moveToNext()) {
                    ProductInfo plan = ProductInfoDao.readProduct(cursor);
                    primaryPlans.add(plan);
                }
                cursor.close();

                selection = "type=2 and product_id='" + newSubProductId + "'";
                cursor = ProductInfoDao.queryProducts(selection, "base_plan_id asc", null);
                while (cursor.moveToNext()) {
                    ProductInfo plan = ProductInfoDao.readProduct(cursor);
                    secondaryPlans.add(plan);
                }
                cursor.close();
            }
            else {  // PAYG
                // Pay-as-you-go loads every type 0 product, sorted by product_id, into
                // primaryPlans alone.
                String selection = "type=0";
                cursor = ProductInfoDao.queryProducts(selection,
                        "product_id asc", null);
                while (cursor.moveToNext()) {
                    ProductInfo plan = ProductInfoDao.readProduct(cursor);
                    primaryPlans.add(plan);
                }
                cursor.close();
            }
        }

        /**
         * Returns the same localized name as getGroup for the group; childPosition is not used,
         * since each group has one child.
         */
        public Object getChild(int groupPosition, int childPosition) {
            return AppUtils.getLocalizedString(PurchaseActivity.this,
                    primaryPlans.get(groupPosition).productId,
                    primaryPlans.get(groupPosition).offerId);
        }

        // Get a unique ID number for a child row.
        public long getChildId(int groupPosition, int childPosition) {
            // Group ids are 100 + 10 × group in subscription mode and 10 × group otherwise; a
            // child adds childPosition + 1. Example: subscription group 2, child 0 gives 100 + 20
            // + 0 + 1 = 121, next to its group id 120.
            return (showSubscriptions ? 100 : 0) + 10*groupPosition + childPosition +
                    1;
        }

        /* This puts the cost and terms of a credit bucket into a view
         * and layout within the group view.
         */
        public void bindPriceInfo(ProductInfo.CreditBucket bucket,
                                   TextView textView, LinearLayout layout) {
            // Clearing first keeps rows from an earlier bind out of this bucket's layout.
            layout.removeAllViews();
            // Set on every branch below; together with a positive credit count it decides whether
            // feature rows are added.
            boolean showBreakdown;

            // Display the top line of price and terms
            if (bucket.credits == 0) {
                // Unlimited "pay per message"
                showBreakdown = true;
                // Zero credits means the unlimited wording, and gpt4_8kEnabled picks the
                // image-model text over the chat-model text. No rows follow, since the breakdown
                // needs credits above 0.
                if (bucket.gpt4_8kEnabled) {
                    textView.setText(getString(R.string.unlimited_image_calls2,
                            imageModelName));
                }
                else {
                    textView.setText(getString(R.string.unlimited_traditional_calls,
                            chatModelName));
                }
            }
            else if (showSubscriptions) {
                // Subscription
                if (bucket.gpt35Enabled && bucket.imagesEnabled && bucket.gpt4_8kEnabled) {
                    // Only a subscription bucket with all three features enabled gets the short
                    // terms line plus the breakdown rows.
                    showBreakdown = true;
                    textView.setText(getString(R.string.terms_no_images3,
                            String.format("%,d", bucket.credits)));
                }
                else {
                    showBreakdown = false;
                    // Any other subscription bucket gets one combined line and no rows: credits,
                    // image model name, words estimated with second argument 3, and words / 500 to
                    // one decimal. For example, 10000 words prints "10,000" and "20.0".
                    long words = BucketManager.estimateWordsForCost(bucket.credits, 3);
                    String terms = getString(R.string.terms_images,
                            String.format("%,d", bucket.credits),
                            imageModelName,
                            String.format("%,d", words),
                            String.format("%,.1f", words / 500.0f));
                    textView.setText(terms);
                }
            }
            else {  // PAYG
                // A pay-as-you-go bucket with credits gets the short terms line and the breakdown.
                showBreakdown = true;
                textView.setText(getString(R.string.pure_payg_terms2,
                        String.format("%,d", bucket.credits)));
            }

            // Display the breakdown
            if (bucket.credits > 0 && showBreakdown) {
                // Counts the rows added so the shared any_model row appears only when two or more
                // features apply. Example: chat and images enabled add two rows, then any_model
                // makes three.
                int activeFeatures = 0;

                if (bucket.gpt35Enabled) {
                    // Chat rows use 1 as estimateWordsForCost's second argument and image-model
                    // rows use 3, so the same credits can give different word counts.
                    long wordCount = BucketManager.estimateWordsForCost(bucket.credits, 1);
                    String featureName = getString(R.string.feature_description_text,
                            chatModelName,
                            String.format("%,d", wordCount),
                            String.format("%,.1f", wordCount / 500.0f));

                    addInfoRow(PurchaseActivity.this,
                            layout, featureName);
                    ++activeFeatures;
                }

                if (bucket.gpt4_8kEnabled) {
                    long wordCount = BucketManager.estimateWordsForCost(bucket.credits, 3);
                    String featureName = getString(R.string.feature_description_text,
                            imageModelName,
                            String.format("%,d", wordCount),
                            String.format("%,.1f", wordCount / 500.0f));

                    addInfoRow(PurchaseActivity.this,
                            layout, featureName);
                    ++activeFeatures;
                }

                if (bucket.imagesEnabled) {
                    // Images show the range string from getRemainingRequestsRange instead of a
                    // word count.
                    String tiers = BucketManager.getRemainingRequestsRange(bucket.credits);
                    String featureName = getString(R.string.feature_image_text,
                            tiers);

                    addInfoRow(PurchaseActivity.this,
                            layout, featureName);
                    ++activeFeatures;
                }

                // If multiple models apply, add one more row.
                if (activeFeatures > 1) {
                    addInfoRow(PurchaseActivity.this,
                            layout, getString(R.string.any_model));
                }
            }
        }

        /**
         * A fresh plan_children view is inflated on each call and convertView is not reused, so
         * every bind starts from the layout's default visibility.
         */
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            LinearLayout view = (LinearLayout)getLayoutInflater().inflate(
                    R.layout.plan_children, null);

            // Bind plan info into the two credit buckets
            ProductInfo primaryPlan = primaryPlans.get(groupPosition);
            ProductInfo secondaryPlan;
            if (showSubscriptions) {
                // Expects secondaryPlans to hold an entry at this index whenever subscriptions are
                // shown.
                secondaryPlan = secondaryPlans.get(groupPosition);
            }
            else {
                // This won't be used.
                secondaryPlan = null;
            }
            // Bucket 0 is bound on every call; the second bucket's views are shown only when the
            // plan has more than one bucket, and buckets beyond the second are not displayed.
            ArrayList<ProductInfo.CreditBucket> buckets =
                    primaryPlan.getCreditBuckets();

            bindPriceInfo(buckets.get(0),
                    (TextView)view.findViewById(R.id.plan_bucket1_terms),
                    view.findViewById(R.id.plan_bucket1_layout));
            if (buckets.size() > 1) {
                bindPriceInfo(buckets.get(1),
                        (TextView)view.findViewById(R.id.plan_bucket2_terms),
                        view.findViewById(R.id.plan_bucket2_layout));
                view.findViewById(R.id.plan_bucket2_terms).setVisibility(View.VISIBLE);
                view.findViewById(R.id.plan_bucket2_layout).setVisibility(View.VISIBLE);
            }
            else {
                view.findViewById(R.id.plan_bucket2_terms).setVisibility(View.GONE);
                view.findViewById(R.id.plan_bucket2_layout).setVisibility(View.GONE);
            }

            if (showSubscriptions) {
                // Populate trial days
                TextView trialText = view.findViewById(R.id.plan_trial);
                trialText.setVisibility(View.VISIBLE);
                AppLog.log("PurchaseActivity", "Trial length: " +
                        primaryPlan.sortOrder);
                // sortOrder is shown as the trial length: above 0 the day count is appended to
                // trial_info; otherwise trial_info appears alone.
                if (primaryPlan.sortOrder > 0)
                    trialText.setText(getString(R.string.trial_info) + " " +
                            getString(R.string.trial_days, String.valueOf(primaryPlan.sortOrder)));
                else
                    trialText.setText(getString(R.string.trial_info));
            }
            else
                view.findViewById(R.id.plan_trial).setVisibility(View.GONE);

            // Populate purchase buttons
            Button button1 = view.findViewById(R.id.plan_button1);
            Button button2 = view.findViewById(R.id.plan_button2);
            if (showSubscriptions) {
                button1.setText(getString(R.string.purch_button_text,
                        primaryPlan.title));
                // The listener gets this adapter and the plan; the last argument is 0 here and 1
                // for pay-as-you-go purchases.
                button1.setOnClickListener(new PurchaseClickListener(this, primaryPlan, 0));

                button2.setVisibility(View.VISIBLE);
                button2.setText(getString(R.string.purch_button_text2,
                        secondaryPlan.title));
                // The secondary button's listener gets the group position rather than a plan
                // object.
                button2.setOnClickListener(new androidx.navigation.SecondaryPlanClickListener(this, groupPosition));
            }
            else {  // PAYG
                button1.setText(getString(R.string.make_purchase2,
                        primaryPlan.title));
                button1.setOnClickListener(new PurchaseClickListener(this, primaryPlan, 1));
                button2.setVisibility(View.GONE);
            }

            return view;
        }

        public int getChildrenCount(int groupPosition) {
            // Exactly one child per group: the detail view built by getChildView.
            return 1;
        }

        public Object getGroup(int groupPosition) {
            return AppUtils.getLocalizedString(PurchaseActivity.this,
                    primaryPlans.get(groupPosition).productId,
                    primaryPlans.get(groupPosition).offerId);
        }

        public int getGroupCount() {
            // One group per loaded primary plan: type 1 products in subscription mode, type 0
            // products in pay-as-you-go mode.
            return primaryPlans.size();
        }

        // Get a unique ID number for a group
        public long getGroupId(int groupPosition) {
            return (showSubscriptions ? 100 : 0) + 10*groupPosition;
        }

        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewGroup view;
            // Each mode inflates its own row layout, so both layouts must contain plan_row_title
            // and plan_row_subtitle.
            if (showSubscriptions)
                view = (ViewGroup)getLayoutInflater().inflate(R.layout.plan_row, null);
            else
                view = (ViewGroup)getLayoutInflater().inflate(R.layout.plan_row_payg, null);
            TextView titleText = view.findViewById(R.id.plan_row_title);
            TextView subtitleText = view.findViewById(R.id.plan_row_subtitle);

            // Output plan title(s)
            ProductInfo primaryPlan = primaryPlans.get(groupPosition);
            ProductInfo secondaryPlan;
            if (showSubscriptions)
                secondaryPlan = secondaryPlans.get(groupPosition);
            else
                secondaryPlan = null;
            titleText.setText(AppUtils.getLocalizedString(PurchaseActivity.this,
                    primaryPlan.productId, primaryPlan.offerId));
            if (showSubscriptions) {
                // The subtitle pairs the primary and secondary plan titles found at the same
                // index.
                subtitleText.setText(getString(R.string.monthly_or_yearly,
                        primaryPlan.title, secondaryPlan.title));
            }
            else  // PAYG
                subtitleText.setText(primaryPlan.title);

            return view;
        }

        public boolean hasStableIds() {
            // Ids are computed only from mode and position, by getGroupId and getChildId.
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows take no selection; only the buttons inside them respond to taps.
            return false;
        }
    }

    // Adds a row of text to a credit bucket's layout.
    public static void addInfoRow(PurchaseActivity activity, LinearLayout layout, String infoText) {
        // Each row is inflated with no parent and then appended, so rows appear in the order
        // addInfoRow is called.
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.plan_second_line,
                null);
        TextView textView = row.findViewById(R.id.plan_text_2bucket);
        textView.setText(infoText);
        layout.addView(row);
    }
}
