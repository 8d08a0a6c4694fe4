/*
 * Shows the user's credit balances as two lists of text rows: a summary of pooled balances at the
 * top and one block per stored credit bucket below. onCreateView inflates the layout once and
 * caches it. onResume calls updateCredits each time the fragment returns, which clears both lists
 * and rebuilds them from BucketManager balances and the bucket and product tables. The summary
 * uses the widest wording that applies and treats a balance of Long.MAX_VALUE as unlimited. Each
 * bucket block's wording depends on its source type, whether it is a subscription, and its
 * forGpt35, forGpt48k and forImages flags. addCreditRow appends every row except the bucket
 * titles.
 */
package com.quatevio.gptapp;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.chat.AppUtils;
import app.chat.BucketDao;
import app.chat.ProductInfoDao;

public class CreditsAvailable extends BaseFragment {

    /**
     * Cached so a recreated view reuses the layout already built, along with the click listener
     * and banner attached to it.
     */
    public View rootView;
    public LinearLayout flexCreditsLayout, purchasesLayout;
    public String primaryPlanName, secondaryPlanName;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        activity.setActionBarTitle(getString(R.string.credits_available));

        // Assigned before the cached-view return, so it is installed again on every onCreateView
        // call, not just the first.
        BucketManager.purchaseCallback = new androidx.camera.core.impl.DeferredCallDispatcher(this, 24);

        // A cached view skips inflation and all the setup below. The layout fields set there stay
        // valid from the first call.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_credits_available,container,
                false);

        primaryPlanName = getString(R.string.gpt35_turbo);
        secondaryPlanName = getString(R.string.gpt4_8k);

        // Attached only on the first inflation, because the cached path returns before reaching
        // this.
        attachBanner(rootView, "YOUR_BANNER_AD_UNIT_ID");

        // updateCredits writes into these two containers, so they must be found before onResume
        // runs.
        flexCreditsLayout = rootView.findViewById(R.id.credits_from_purchases_layout);
        purchasesLayout = rootView.findViewById(R.id.purchases_layout);
        rootView.findViewById(R.id.buy_more_values_credits_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AlertDialogBuilder.launchSubscriptionOffer(activity);
            }
        });

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so balances changed elsewhere, such as after a purchase, appear
        // when the user returns.
        updateCredits();
    }

    /**
     * Builds the summary in three tiers. All-unlimited gets one row. Otherwise, unlimited types 1
     * and 2 get their own rows. Otherwise, separate type 1 and type 2 balances are shown. Every
     * stored bucket is then listed.
     */
    public final void updateCredits() {
        //-------------------------------------------------------------------------------
        // Updates all credit values.

        flexCreditsLayout.removeAllViews();
        // Both lists are cleared first; without this, each resume would append a second copy of
        // every row.
        purchasesLayout.removeAllViews();

        // Summary of all available credits.
        long availableCredits = BucketManager.getBalanceForTypes(new int[]{1, 3, 2});
        // Long.MAX_VALUE is read as unlimited, and it suppresses both later summary tiers.
        if (availableCredits==Long.MAX_VALUE) {
            AppLog.log("CreditsAvailable","User has unlimited flex credits.");
            addCreditRow(flexCreditsLayout, getString(R.string.unlimited_flex_text_credits));
        } else if (availableCredits>0) {
            AppLog.log("CreditsAvailable","User has " + availableCredits + " flex credits.");

            long flex35Words = BucketManager.estimateWordsForCost(availableCredits, 1);
            long flex48kWords = BucketManager.estimateWordsForCost(availableCredits, 3);
            addCreditRow(flexCreditsLayout, getString(R.string.flex_text_credits_available,
                    String.format("%,d", availableCredits),
                    String.format("%,d", flex35Words), primaryPlanName,
                    String.format("%,d", flex48kWords), secondaryPlanName,
                    BucketManager.getRemainingRequestsRange(availableCredits)));
        }
        // Stays 0 when the first tier was unlimited. That keeps the third tier's check simple.
        long gptBalance16k = 0;
        if (availableCredits!=Long.MAX_VALUE) {
            gptBalance16k = BucketManager.getBalanceForTypes(new int[]{1, 2});
            // Type 3 is still finite in this case, so its own balance and word estimate are
            // listed.
            if (gptBalance16k==Long.MAX_VALUE) {
                // User has unlimited GPT-3.5/16k credits.
                AppLog.log("CreditsAvailable","User has unlimited GPT3.5+Image credits.");
                addCreditRow(flexCreditsLayout, getString(R.string.unlimited_flex_gpt148k_credits, primaryPlanName));
                long gpt48kBalance = BucketManager.getBalanceForTypes(new int[]{3});
                long gpt48kWords = BucketManager.estimateWordsForCost(gpt48kBalance, 3);
                addCreditRow(flexCreditsLayout, getString(R.string.flex_gpt4_credits_available,
                        String.format("%,d", gpt48kBalance), secondaryPlanName,
                        String.format("%,d", gpt48kWords)));
            }
        }
        // Reached only when neither pooled balance is unlimited.
        if (availableCredits!=Long.MAX_VALUE && gptBalance16k!=Long.MAX_VALUE) {
            long gpt35Credits = BucketManager.getCreditBalance(1);
            AppLog.log("CreditsAvailable","GPT-3.5-only credits: " + gpt35Credits);
            // Only a positive balance gets a row.
            if (gpt35Credits>0) {
                long words = BucketManager.estimateWordsForCost(gpt35Credits, 1);
                addCreditRow(flexCreditsLayout, getString(R.string.flex_gpt4_credits_available,
                        String.format("%,d", gpt35Credits), primaryPlanName, String.format("%,d", words)));
            }
            long imageCredits = BucketManager.getCreditBalance(2);
            if (imageCredits>0) {
                addCreditRow(flexCreditsLayout, getString(R.string.image_credit_text,
                        String.format("%,d",imageCredits),
                        BucketManager.getRemainingRequestsRange(imageCredits)));
            }
            // The no-credits row needs all three values at zero. A positive total from the first
            // tier hides it even when both separate balances are zero.
            if (gpt35Credits==0 && imageCredits==0 && availableCredits==0) {
                addCreditRow(flexCreditsLayout, getString(R.string.no_flex_credits_purchased));
            }
        }

        // Every bucket row is read, newest first, and each bucket adds a title followed by its
        // detail rows.
        Cursor c = BucketDao.queryBuckets(null,"creation_time desc",
                null);
        while (c.moveToNext()) {
            Bucket b = BucketDao.fromCursor(c);

            TextView title = (TextView) activity.getLayoutInflater().inflate(R.layout.row_plan_title, null);
            String titleText = "";
            // Source type 2 is named from product and base plan, type 1 from product alone, and
            // type 0 from its forImages flag. Any other type leaves the title as just ":".
            switch (b.sourceType) {
                case 2:
                    titleText = AppUtils.getLocalizedString(activity, b.sourceProductId,
                            b.sourceBasePlanId);
                    break;
                case 1:
                    titleText = AppUtils.getLocalizedString(activity, b.sourceProductId,null);
                    break;
                case 0:
                    if (b.forImages) {
                        titleText = activity.getString(R.string.image_credits_header);
                    } else {
                        titleText = activity.getString(R.string.text_credits_header);
                    }
                    break;
                default:
                    break;
            }
            title.setText(titleText + ":");
            purchasesLayout.addView(title);
            // A subscription bucket takes this path whatever its source type, so later branches
            // see only non-subscription buckets.
            if (b.isSubscription()) {
                if (b.unlimited) {
                    // An unlimited bucket lacking any of the three flags gets the free-tier
                    // wording.
                    if (b.forGpt35 && b.forGpt48k && b.forImages) {
                        addCreditRow(purchasesLayout, getString(R.string.unlimited_text_gpt148k_images));
                    } else {
                        addCreditRow(purchasesLayout, getString(R.string.unlimited_free_tier, primaryPlanName));
                    }
                } else {
                    // The yearly total is twelve fills: 5,000 credits per fill shows as 60,000.
                    long yearlyCredits = b.fillUpCredits * 12;
                    // Buckets with all three flags are checked first. After that, forGpt35 wins
                    // over forGpt48k, which wins over forImages. A bucket with none of them set
                    // gets no amount row.
                    if (b.forImages && b.forGpt35 && b.forGpt48k) {
                        // Human readable string for all text types + images
                        long words35 = BucketManager.estimateWordsForCost(yearlyCredits, 1);
                        long words48 = BucketManager.estimateWordsForCost(yearlyCredits, 3);
                        addCreditRow(purchasesLayout, getString(R.string.yearly_text_with_imagination_credits,
                                String.format("%,d", yearlyCredits),
                                String.format("%,d", words35), primaryPlanName,
                                String.format("%,d", words48), secondaryPlanName,
                                BucketManager.getRemainingRequestsRange(yearlyCredits)));
                    } else if (b.forGpt35) {
                        // All bucket types are for GPT-3.5
                        long words = BucketManager.estimateWordsForCost(yearlyCredits, 1);
                        addCreditRow(purchasesLayout, getString(R.string.yearly_credits_human_readable,
                                String.format("%,d", yearlyCredits), primaryPlanName, String.format("%,d", words)));
                    } else if (b.forGpt48k) {
                        // All bucket types are for GPT-4-8k
                        long words = BucketManager.estimateWordsForCost(yearlyCredits, 3);
                        addCreditRow(purchasesLayout, getString(R.string.yearly_credits_human_readable,
                                String.format("%,d", yearlyCredits), secondaryPlanName, String.format("%,d", words)));
                    } else if (b.forImages) {
                        // All bucket types are for images
                        addCreditRow(purchasesLayout, getString(R.string.yearly_image_credits,
                                String.format("%,d", yearlyCredits),
                                BucketManager.getRemainingRequestsRange(yearlyCredits)));
                    }
                }

                if (b.autoRenew) {
                    // A bucket whose product id is "free" shows an expiry date. Others look up
                    // their product and base plan, and no renewal row is added if no matching
                    // product is stored.
                    if (b.sourceProductId.equals("free")) {
                        addCreditRow(purchasesLayout, getString(R.string.expires_next) + " " +
                                AppUtils.formatDayAndDate(activity, b.nextFillUp));
                    } else {
                        Cursor c2 = ProductInfoDao.queryProducts("product_id=? and base_plan_id=?",
                                null, new String[]{b.sourceProductId, b.sourceBasePlanId});
                        if (c2.moveToFirst()) {
                            ProductInfo product = ProductInfoDao.readProduct(c2);
                            addCreditRow(purchasesLayout, getString(R.string.renews_next, AppUtils.formatDayAndDate(activity,b.nextFillUp),
                                    product.title));
                        }
                        c2.close();
                    }
                } else {
                    addCreditRow(purchasesLayout, getString(R.string.stops_next) +
                            " " + AppUtils.formatDayAndDate(activity, b.nextFillUp));
                }
                // Unlimited buckets have no meaningful remaining count, so none is shown.
                if (!b.unlimited) {
                    addCreditRow(purchasesLayout, getString(R.string.credits_remaining) + " " +
                            String.format("%,d", b.currentCredits));
                }
            } else if (b.sourceType == 0 ||
                       b.sourceType == 2) {
                // Free credits or flex credit balance
                if (b.unlimited) {
                    // Non-subscription buckets of source type 0 or 2 arrive here. Unlike
                    // subscriptions, they show fillUpCredits as it is, with no yearly multiple.
                    if (b.forGpt35 && b.forGpt48k && b.forImages) {
                        addCreditRow(purchasesLayout, getString(R.string.free_unlimited_gpt148k_images_credits));
                    } else {
                        addCreditRow(purchasesLayout, getString(R.string.free_gpt_unlimited_credits, primaryPlanName));
                    }
                } else {
                    if (b.forImages && b.forGpt35 && b.forGpt48k) {
                        // Human readable string for all text types + images
                        long words35 = BucketManager.estimateWordsForCost(b.fillUpCredits, 1);
                        long words48 = BucketManager.estimateWordsForCost(b.fillUpCredits, 3);
                        addCreditRow(purchasesLayout, getString(R.string.free_imagination_credits,
                                        String.format("%,d", b.fillUpCredits),
                                        String.format("%,d", words35), primaryPlanName,
                                        String.format("%,d", words48), secondaryPlanName,
                                        BucketManager.getRemainingRequestsRange(b.fillUpCredits)));
                    } else if (b.forGpt35) {
                        // All bucket types are for GPT-3.5/4k
                        long words = BucketManager.estimateWordsForCost(b.fillUpCredits, 1);
                        addCreditRow(purchasesLayout, getString(R.string.free_credits_human_readable,
                                String.format("%,d", b.fillUpCredits), primaryPlanName, String.format("%,d", words)));
                    } else if (b.forGpt48k) {
                        // All bucket types are for GPT-4-8k
                        long words = BucketManager.estimateWordsForCost(b.fillUpCredits, 3);
                        addCreditRow(purchasesLayout, getString(R.string.free_credits_human_readable,
                                String.format("%,d", b.fillUpCredits), secondaryPlanName, String.format("%,d", words)));
                    } else if (b.forImages) {
                        // All bucket types are for images
                        addCreditRow(purchasesLayout, getString(R.string.free_image_credits,
                                String.format("%,d", b.fillUpCredits),
                                BucketManager.getRemainingRequestsRange(b.fillUpCredits)));
                    }
                }

                // Same renewal and expiry rules as the subscription block above.
                if (b.autoRenew) {
                    if (b.sourceProductId.equals("free")) {
                        addCreditRow(purchasesLayout, getString(R.string.expires_next) + " " +
                                AppUtils.formatDayAndDate(activity, b.nextFillUp));
                    } else {
                        Cursor c2 = ProductInfoDao.queryProducts("product_id=? and base_plan_id=?",
                                null, new String[]{b.sourceProductId, b.sourceBasePlanId});
                        if (c2.moveToFirst()) {
                            ProductInfo product = ProductInfoDao.readProduct(c2);
                            addCreditRow(purchasesLayout, getString(R.string.renews_next, AppUtils.formatDayAndDate(activity,b.nextFillUp),
                                    product.title));
                        }
                        c2.close();
                    }
                } else {
                    addCreditRow(purchasesLayout, getString(R.string.stops_next) + " " +
                            AppUtils.formatDayAndDate(activity, b.nextFillUp));
                }
                if (!b.unlimited) {
                    addCreditRow(purchasesLayout, getString(R.string.credits_remaining) +
                            " " + String.format("%,d", b.currentCredits));
                }
            } else if (b.sourceType == 1) {
                // Bucket from a purchase
                long credits;
                // A purchased bucket shows the credits of the product's first credit bucket. If no
                // product row matches, 100,000 is shown.
                Cursor c2 = ProductInfoDao.queryProducts("product_id=?",
                        null, new String[] {b.sourceProductId});
                if (c2.moveToFirst()) {
                    ProductInfo product = ProductInfoDao.readProduct(c2);
                    credits = product.getCreditBuckets().get(0).credits;
                } else {
                    credits = 100000; // Fallback value
                }
                c2.close();
                // Word estimates use the same type pairing as the summary: 1 with primaryPlanName,
                // 3 with secondaryPlanName.
                long words35 = BucketManager.estimateWordsForCost(credits, 1);
                long words48 = BucketManager.estimateWordsForCost(credits, 3);
                addCreditRow(purchasesLayout, getString(R.string.flex_text_credits_available,
                        String.format("%,d",credits),
                        String.format("%,d",words35), primaryPlanName,
                        String.format("%,d",words48), secondaryPlanName,
                        BucketManager.getRemainingRequestsRange(credits)));
                addCreditRow(purchasesLayout, getString(R.string.expires) + " " +
                        AppUtils.formatDayAndDate(activity, b.creationTime));
                addCreditRow(purchasesLayout, getString(R.string.credits_left) +
                        " " + String.format("%,d", b.currentCredits));
            }
        }
        // The bucket cursor is closed after the loop; each inner product cursor is closed where it
        // is opened.
        c.close();
    }

    public final void addCreditRow(LinearLayout parent, String text) {
        // Inflated with no parent, then added to the given list, so each call adds one new row.
        LinearLayout row = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.bucket_item, null);
        TextView textView = row.findViewById(R.id.bucket_text);
        textView.setText(text);
        parent.addView(row);
    }
}
