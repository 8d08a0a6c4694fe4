/*
 * Drives the image tools screen end to end under Robolectric. Each test starts the main activity
 * with the first-run prompts marked as seen, switches the bottom navigation to images and selects
 * one of three tabs. It then feeds the fragments picked pictures, dialog answers and finger
 * strokes, and checks their numeric state, view visibility, credit balance and side effects such
 * as toasts, MediaStore inserts, share intents and the clipboard. A local backend is started once
 * for the class, and one test points ApiClient.baseUrl at a closed port for a while to force a
 * network failure. Most helpers idle the main looper after a click so that work posted by the
 * fragment runs before the asserts.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.quatevio.gptapp.AppRun.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tech.picnic.fingerpaintview.FingerPaintImageView;

import app.ToolsFragment;
import app.chat.AppUtils;
import app.chat.ChatDatabase;

/** The Images tab (create, edit, analyze) as the app opens it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {
    /**
     * Started once for the whole class; every test's requests go to it until ApiClient.baseUrl is
     * changed.
     */
    @BeforeClass public static void startServer() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass public static void stopServer() {
        AppRun.stopBackend();
    }

    /** Starts the app, opens the Images tab and then the given image tab (0 create, 1 edit, 2 analyze). */
    static ToolsFragment openImages(int tab) throws InterruptedException {
        // Marking the opening screen, pricing info and notification prompt as handled lets setup
        // reach the home screen directly. commit() writes synchronously, so the values are stored
        // before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("has_seen_opening_screen", true).putBoolean("has_seen_pricing_info", true)
                .putBoolean("notif_permission_denied", true).commit();
        // Cleared so the awaits below can only succeed on fragments created by this launch, not on
        // ones left over from an earlier test.
        HomeFragment.instance = null;
        ToolsFragment.instance = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        // The bottom navigation is only used once the home screen's chat tab has resumed.
        await(() -> HomeFragment.instance != null && HomeFragment.instance.chatFragment.isResumed());
        HomeFragment.instance.bottomNavigation.setSelectedItemId(R.id.navigation_images);
        // The create fragment is awaited whatever tab was asked for, so the tab layout exists
        // before selectTab is called.
        await(() -> ToolsFragment.instance != null && ToolsFragment.instance.createFragment != null
                && ToolsFragment.instance.createFragment.isResumed());
        ToolsFragment tools = ToolsFragment.instance;
        tools.tabLayout.selectTab(tools.tabLayout.getTabAt(tab));
        // For example, tab 1 resolves to editFragment; any value other than 0 or 1 falls through
        // to analyzeFragment.
        BaseFragment shown = tab == 0 ? tools.createFragment : tab == 1 ? tools.editFragment : tools.analyzeFragment;
        await(shown::isResumed);
        return tools;
    }

    static long imageCredits() {
        // Balance summed over buckets of type 2. Tests check each debit as the difference between
        // a reading taken just before a request and one taken after it.
        return BucketManager.getBalanceForTypes(new int[]{2});
    }

    /** A red picture with a white top-left quarter, as a file the picker hands back. */
    static Uri picture() throws Exception {
        // 200 by 200, red everywhere except the white 100 by 100 top-left quarter. The edit and
        // analyze tests depend on this layout: three quarters red, one white.
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 100; x++) bitmap.setPixel(x, y, Color.WHITE);
        // Same file name on every call, so each call overwrites the previous picture.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps a button that opens the photo picker and answers it with the picture. */
    static void pick(BaseFragment fragment, View button) throws Exception {
        pick(fragment, button, picture());
    }

    static void pick(BaseFragment fragment, View button, Uri uri) {
        // The click must start an activity for result. The request it recorded is then answered as
        // if the picker had returned the given uri.
        button.performClick();
        ShadowActivity activity = shadowOf(fragment.activity);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs what the fragment posted while handling the result, so callers can assert on the
        // new state right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        // Returns the latest dialog of the whole test, so callers reset ShadowDialog whenever an
        // earlier dialog could otherwise come back.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Types into the dialog's text field and taps its positive button. */
    static void answer(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.new_name)).setText(text);
        // The text has to be set before the positive click, which reads it. Idling then runs the
        // work the click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger stroke from (x0, y0) to (x1, y1). Robolectric's legacy graphics (the only ones on
     * every platform) draw no paths, so the colour the stroke leaves is put in its box here.
     */
    static void stroke(FingerPaintImageView view, int x0, int y0, int x1, int y1, int color) {
        // Down, move and up share one downTime, with event times 50 ms apart, so the view sees
        // them as one gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
        // Assumes the view's drawable is a BitmapDrawable and paints straight into its bitmap.
        Bitmap drawing = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The loops include both ends, so (10,10) to (40,40) fills a 31 by 31 box. Coordinates
        // outside the bitmap make setPixel throw.
        for (int y = y0; y <= y1; y++) for (int x = x0; x <= x1; x++) drawing.setPixel(x, y, color);
    }

    /**
     * Creates an image with each model in turn, then saves the second result under a typed name.
     */
    @Test public void createWithBothModelsThenSaveUnderAName() throws Exception {
        ImageCreationFragment create = openImages(0).createFragment;
        for (int model = 0; model < 2; model++) {
            long before = imageCredits();
            create.modelView.setSelection(model);
            create.promptView.setText("a quiet harbour");
            create.createButton.performClick();
            // The request runs asynchronously; resetPending is the flag the test waits on before
            // it inspects the result views.
            await(() -> create.resetPending);
            assertNotNull(create.image);
            assertEquals(View.VISIBLE, create.resultLayout.getVisibility());
            assertEquals(View.VISIBLE, create.optionsRow.getVisibility());
            assertEquals(create.getString(R.string.try_again), create.createButton.getText().toString());
            // The debit must equal that model's image_create cost. For example, a balance of 10
            // and a cost of 1 must leave 9.
            assertEquals(before - ChatDatabase.getUsageCost("image_create", ImageCreationFragment.MODEL_IDS[model]),
                    imageCredits());
            // The chosen model index is persisted, so the final round leaves 1 in the preference.
            assertEquals(model, create.prefs.getInt("image_creation_model", -1));
        }

        // Saving asks for a name first; dialog() fails the test if no dialog is showing.
        create.rootView.findViewById(R.id.save_to_photos).performClick();
        answer(dialog(), "harbour");
        assertEquals(create.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(create.activity.getContentResolver());
        // Only the most recent insert is checked, so inserts made earlier in the test don't
        // matter.
        assertEquals("harbour", resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    /**
     * Walks the edit screen's states. 1 means no picture, 2 drawing, 3 after Next, 4 request
     * running, 6 result shown.
     */
    @Test public void editPickedImageWhereTheStrokesAreThenShare() throws Exception {
        ImageEditFragment edit = openImages(1).editFragment;
        assertEquals(1, edit.state);
        pick(edit, edit.rootView.findViewById(R.id.set_opacity_button));
        assertEquals(2, edit.state);
        // The stroke coordinates are derived from the view size, so layout and the scaled bitmap
        // must exist first.
        await(() -> edit.paintView.getWidth() > 0 && edit.scaledBitmap != null);

        // Next with nothing drawn stays on the drawing step.
        edit.rootView.findViewById(R.id.redo_button).performClick();
        // Pressing Next with an empty drawing only shows the image_mask_empty toast.
        assertEquals(edit.getString(R.string.image_mask_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(2, edit.state);

        // The drawing layer covers the picture shown, and the draw-mode buttons are on screen.
        int w = edit.previewImage.getWidth(), h = edit.previewImage.getHeight();
        assertEquals(w, edit.paintView.getWidth());
        assertEquals(h, edit.paintView.getHeight());
        Rect shown = new Rect();
        View next = edit.rootView.findViewById(R.id.redo_button);
        // The visible rect's height equals the button's height only when no part of the button is
        // clipped off screen.
        assertTrue(next.getGlobalVisibleRect(shown) && shown.height() == next.getHeight());
        // A stroke across the lower right part of the picture, then Next.
        stroke(edit.paintView, w * 7 / 10, h * 7 / 10, w * 8 / 10, h * 8 / 10, Color.WHITE);
        edit.rootView.findViewById(R.id.redo_button).performClick();
        assertEquals(3, edit.state);
        // Back steps from state 3 to state 2, and the next click returns to state 3 with the same
        // drawing.
        edit.activity.onBackPressed();
        assertEquals(2, edit.state);
        edit.rootView.findViewById(R.id.redo_button).performClick();

        long before = imageCredits();
        edit.promptInput.setText("a blue lake");
        edit.rootView.findViewById(R.id.generate_button).performClick();
        // The generate click enters state 4 synchronously, before any response arrives.
        assertEquals(4, edit.state);
        await(() -> edit.state != 4);
        // State 6 is success; the failure test below expects 5 instead.
        assertEquals(6, edit.state);
        Bitmap result = edit.resultBitmap;
        int side = result.getWidth();
        // The untouched white quarter at (side/4, side/4) and the red lower-left point must keep
        // their colours. The point at 3/4 of each side lies inside the stroked 70–80% box and must
        // have changed.
        assertEquals(Color.WHITE, result.getPixel(side / 4, side / 4));
        assertEquals(Color.RED, result.getPixel(side / 4, side * 3 / 4));
        assertNotEquals(Color.RED, result.getPixel(side * 3 / 4, side * 3 / 4));
        // The image_edit cost for sdxl is debited once for the whole edit.
        assertEquals(before - ChatDatabase.getUsageCost("image_edit", "sdxl"), imageCredits());

        // In the result state this button shares the image, through a chooser that wraps an
        // ACTION_SEND intent.
        edit.rootView.findViewById(R.id.take_photo_button).performClick();
        Intent chooser = shadowOf(edit.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream must be the uri the fragment stored under temp_image_uri.
        assertEquals(Uri.parse(edit.prefs.getString("temp_image_uri", "")), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * Analyze states used here: 1 choose a picture, 2 picture shown, 3 request running, 4 answer
     * shown.
     */
    @Test public void analyzeWithAPresetAndACustomQuestionThenCopy() throws Exception {
        ImageAnalyzeFragment analyze = openImages(2).analyzeFragment;
        // A picked file that is no picture (decoded as a device does) leaves the screen on the choice.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        File notes = new File(analyze.activity.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "plain text".getBytes());
        pick(analyze, analyze.rootView.findViewById(R.id.albumButton), Uri.fromFile(notes));
        assertEquals(1, analyze.currentState);
        // Only the prefix is checked; text after it can vary with the failure.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(analyze.getString(R.string.unexpected_error)));
        pick(analyze, analyze.rootView.findViewById(R.id.albumButton));
        assertEquals(2, analyze.currentState);

        long before = imageCredits();
        // A preset button sends at once, using that preset's string as the question.
        analyze.rootView.findViewById(R.id.shortenTagBtn).performClick();
        assertEquals(3, analyze.currentState);
        await(() -> analyze.currentState == 4);
        String preset = analyze.getString(R.string.analyze_tag_short);
        assertEquals(preset, analyze.messageText.getText().toString());
        // The expected answer follows from picture(): 200 by 200 pixels, with three of four
        // quarters red.
        assertTrue(analyze.resultText.getText().toString(), analyze.resultText.getText().toString()
                .startsWith("You asked: " + preset + " The picture is 200 by 200 pixels, mostly red"));
        // Costs the llava image_analyze price.
        assertEquals(before - ChatDatabase.getUsageCost("image_analyze", "llava"), imageCredits());
        // Sending also stores the selected model index.
        assertEquals(0, analyze.prefs.getInt("image_analysis_model", -1));

        // Returns to state 2 with the same picture, ready for another question.
        analyze.rootView.findViewById(R.id.newQuestionBtn).performClick();
        assertEquals(2, analyze.currentState);
        // The custom prompt opens a name-style dialog; answering it sends the question without any
        // other click.
        analyze.rootView.findViewById(R.id.customPromptText).performClick();
        answer(dialog(), "Is it sunny?");
        await(() -> analyze.currentState == 4);
        assertTrue(analyze.resultText.getText().toString().startsWith("You asked: Is it sunny? The picture"));

        // The copy button puts the full answer text on the clipboard.
        analyze.rootView.findViewById(R.id.copyBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) analyze.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(analyze.resultText.getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Each screen must refuse before sending any request and show the same subscription dialog.
     */
    @Test public void withoutImageCreditsEachScreenShowsTheSubscriptionDialogAndSendsNothing() throws Exception {
        ToolsFragment tools = openImages(1);
        ImageEditFragment edit = tools.editFragment;
        // Deleting every bucket row leaves a balance of 0.
        AppUtils.getDatabase().delete("buckets", null, null);
        assertEquals(0, imageCredits());

        edit.promptInput.setText("a blue lake");
        edit.rootView.findViewById(R.id.generate_button).performClick();
        // Kept so that the other two screens are compared against the same text.
        String refusal = dialogMessage();
        // The credit check happens while the screen is still in state 1, before it asks for a
        // picture.
        assertEquals(1, edit.state);

        tools.tabLayout.selectTab(tools.tabLayout.getTabAt(0));
        await(tools.createFragment::isResumed);
        ImageCreationFragment create = tools.createFragment;
        // Reset so that dialog() can't return the edit screen's dialog.
        ShadowDialog.reset();
        create.promptView.setText("a quiet harbour");
        create.createButton.performClick();
        assertEquals(refusal, dialogMessage());
        // The create button stays visible and no progress bar is shown, so nothing was started.
        assertEquals(View.VISIBLE, create.createButton.getVisibility());
        assertEquals(View.GONE, create.progressBar.getVisibility());

        tools.tabLayout.selectTab(tools.tabLayout.getTabAt(2));
        await(tools.analyzeFragment::isResumed);
        ImageAnalyzeFragment analyze = tools.analyzeFragment;
        pick(analyze, analyze.rootView.findViewById(R.id.albumButton));
        // Reset again, since the picker may have left its own dialog as the latest one.
        ShadowDialog.reset();
        analyze.rootView.findViewById(R.id.detailedTagBtn).performClick();
        assertEquals(refusal, dialogMessage());
        // The screen stays in state 2 with the picture still loaded.
        assertEquals(2, analyze.currentState);
    }

    @Test public void failedEditShowsTheErrorAndRetrySendsItAgain() throws Exception {
        ImageEditFragment edit = openImages(1).editFragment;
        pick(edit, edit.rootView.findViewById(R.id.set_opacity_button));
        await(() -> edit.paintView.getWidth() > 0 && edit.scaledBitmap != null);
        // A half-opaque stroke counts as drawn too.
        stroke(edit.paintView, 10, 10, 40, 40, 0x80FFFFFF);
        // Next leaves state 2, so the half-opaque stroke counted as drawn.
        edit.rootView.findViewById(R.id.redo_button).performClick();
        assertEquals(3, edit.state);
        edit.promptInput.setText("a green field");
        int port;
        // Binds an ephemeral port and closes the socket at once, so a connection to that port is
        // refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
        ApiClient.baseUrl = "http://127.0.0.1:" + port;
        edit.rootView.findViewById(R.id.generate_button).performClick();
        // State 5 is the error state.
        await(() -> edit.state == 5);
        // Restored before the retry, so the retry reaches the backend.
        ApiClient.baseUrl = AppRun.backend.baseUrl();
        assertEquals(edit.getString(R.string.no_response), edit.errorText.getText().toString());
        assertEquals(View.VISIBLE, edit.rootView.findViewById(R.id.reset_button).getVisibility());
        assertEquals(View.GONE, edit.rootView.findViewById(R.id.take_photo_button).getVisibility());

        // In the error state this button retries, sending the same picture, drawing and prompt
        // again.
        edit.rootView.findViewById(R.id.reset_button).performClick();
        await(() -> edit.state == 6);
        assertNotNull(edit.resultBitmap);
    }

    @Test public void cameraPhotoGoesToTheAnalyzeScreen() throws Exception {
        ImageAnalyzeFragment analyze = openImages(2).analyzeFragment;
        // With the camera permission granted, the photo button goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowActivity activity = shadowOf(analyze.activity);
        analyze.rootView.findViewById(R.id.photoButton).performClick();
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The request code must be the one the fragment routes its camera result by.
        assertEquals(1462, request.requestCode);
        // The capture app would write into photoFile, so the picture is copied there before the
        // result is delivered.
        java.nio.file.Files.copy(new File(picture().getPath()).toPath(), analyze.photoFile.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Null data, because the fragment reads the photo from photoFile rather than from the
        // result intent.
        activity.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(2, analyze.currentState);
        assertEquals(200, analyze.previewBitmap.getWidth());
        // The fragment deletes the temporary photo once it has loaded it.
        assertFalse(analyze.photoFile.exists());
    }

    @Test public void unlimitedImageCreditsShowNoCostNoteOnTheAnalyzeScreen() throws Exception {
        ImageAnalyzeFragment analyze = openImages(2).analyzeFragment;
        // Flags every image bucket as unlimited.
        AppUtils.getDatabase().execSQL("update buckets set is_unlimited=1 where for_images=1");
        // The spinner reports its first selection once; the second visit shows the state alone.
        pick(analyze, analyze.rootView.findViewById(R.id.albumButton));
        // Back from state 2 returns to the picture choice in state 1.
        analyze.activity.onBackPressed();
        assertEquals(1, analyze.currentState);
        pick(analyze, analyze.rootView.findViewById(R.id.albumButton));
        assertEquals(2, analyze.currentState);
        // With unlimited credits, no cost note is shown.
        assertEquals(View.GONE, analyze.costNoteView.getVisibility());
    }

    /**
     * Text of the latest dialog's standard message view; fails if no dialog is showing.
     */
    static String dialogMessage() {
        return ((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }
}
