package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.chat.AppUtils;

/** The text tools flow in the running app, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextToolsTest {
    static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    MainActivity activity;

    @BeforeClass public static void startServer() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass public static void stopServer() { AppRun.stopBackend(); }

    /** Starts the app and opens the Text tab, with the input of any earlier run cleared. */
    @Before public void openTextTools() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("has_seen_opening_screen", true).putBoolean("notif_permission_denied", true)
                .putBoolean("has_seen_pricing_info", true).commit();
        // A new process: no screens yet, and step 1 starts empty.
        HomeFragment.instance = null;
        TextToolsFragment.instance = null;
        TextToolsStep1Fragment.resetRequested = true;
        TextToolsFragment.isProcessing = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> HomeFragment.instance != null
                && HomeFragment.instance.bottomNavigation.getVisibility() == View.VISIBLE);
        HomeFragment.instance.bottomNavigation.setSelectedItemId(R.id.navigation_text_tools);
        await(() -> TextToolsFragment.instance != null && TextToolsFragment.instance.step1Fragment.isResumed());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits from step 3 and waits for the whole streamed reply. */
    String submit() throws InterruptedException {
        click(R.id.submit_button);
        TextToolsResultFragment result = TextToolsFragment.instance.step4Fragment;
        await(() -> result.isResumed() && result.actionsLayout.getVisibility() == View.VISIBLE);
        return result.outputText.getText().toString();
    }

    @Test public void typedTextFixedCopiedAndReused() throws Exception {
        ((EditText) activity.findViewById(R.id.text_tools_1_input)).setText("i think this app work ok");
        click(R.id.text_tools_1_next);
        click(R.id.text_tools_2_fix_grammar);
        assertEquals(activity.getString(R.string.text_tool_fix_grammar),
                ((TextView) activity.findViewById(R.id.result)).getText().toString());
        assertEquals("I think this app work ok.", submit());
        assertEquals(1, DatabaseUtils.queryNumEntries(AppUtils.getDatabase(), "usage",
                "token_type=?", new String[]{"text_tools"}));

        click(R.id.copy_button);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("I think this app work ok.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(R.id.reuse_button);
        await(() -> TextToolsFragment.instance.step1Fragment.isResumed());
        assertEquals("I think this app work ok.",
                ((EditText) activity.findViewById(R.id.text_tools_1_input)).getText().toString());
    }

    @Test public void photoTextReadAndSummarized() throws Exception {
        Uri photo = Uri.parse("content://media/page.png");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo,
                () -> getClass().getResourceAsStream("/text_tools/page.png"));

        click(R.id.text_tools_1_from_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        EditText input = activity.findViewById(R.id.text_tools_1_input);
        await(() -> input.getText().length() > 0);
        assertEquals("The quick brown fox jumps over the dog", input.getText().toString());

        click(R.id.text_tools_1_next);
        click(R.id.text_tools_2_summarize);
        ((EditText) activity.findViewById(R.id.limit_input)).setText("4");
        assertEquals(activity.getString(R.string.text_tool_summarize_limit, "4"),
                ((TextView) activity.findViewById(R.id.result)).getText().toString());
        assertEquals("The quick brown fox...", submit());
    }

    @Test public void cameraPhotoReadAndTempFileRemoved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.text_tools_1_from_photo);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        File photo = TextToolsFragment.instance.step1Fragment.tempFile;
        try (InputStream in = getClass().getResourceAsStream("/text_tools/page.png")) {
            Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        EditText input = activity.findViewById(R.id.text_tools_1_input);
        await(() -> input.getText().length() > 0 && !photo.exists());
        assertEquals("The quick brown fox jumps over the dog", input.getText().toString());
    }

    @Test public void stopKeepsThePartialReplyAndRecordsItsUsage() throws Exception {
        String words = String.join(" ", java.util.Collections.nCopies(60, "word"));
        ((EditText) activity.findViewById(R.id.text_tools_1_input)).setText(words);
        click(R.id.text_tools_1_next);
        click(R.id.text_tools_2_fix_grammar);
        click(R.id.submit_button);
        TextToolsResultFragment result = TextToolsFragment.instance.step4Fragment;
        await(() -> result.isResumed() && result.stopButton.getVisibility() == View.VISIBLE);
        click(R.id.stop_button);
        String shown = result.outputText.getText().toString();
        // The rest of the reply still arrives; it is dropped, and what was streamed is charged.
        await(() -> DatabaseUtils.queryNumEntries(AppUtils.getDatabase(), "usage",
                "token_type=?", new String[]{"text_tools"}) == 1);
        assertEquals(shown, result.outputText.getText().toString());
        assertTrue(shown.length() < words.length());
        assertEquals(View.VISIBLE, result.copyButton.getVisibility());
        // The dropped reply's end, so it cannot reach the next test's screen.
        await(() -> !result.submissionInProgress);
    }

    /** A document provider naming one file, as the system picker hands it over. */
    public static class Documents extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return DOCX; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals("mime_type") ? DOCX : "notes.docx";
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test public void documentUploadedWithCustomCommand() throws Exception {
        Uri document = Uri.parse("content://test.documents/notes.docx");
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(document,
                () -> new ByteArrayInputStream("PK fake docx".getBytes()));

        click(R.id.text_tools_1_from_file);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(document));
        await(() -> TextToolsFragment.instance.step2Fragment.isResumed());
        assertEquals(activity.getString(R.string.file_uploaded, "notes.docx"),
                ((TextView) activity.findViewById(R.id.text_tools_2_output)).getText().toString());

        click(R.id.text_tools_2_custom);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tool_input)).setText("List the points");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> TextToolsFragment.instance.step3Fragment.isResumed());
        assertEquals("List the points: A " + DOCX + " file of 12 bytes.", submit());
    }
}
