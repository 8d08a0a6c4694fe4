/*
 * Starts MainActivity under Robolectric against a local backend and drives the chat and Explore
 * screens through their views. The tests cover sending, network failure, stopping, the message
 * menus, collapsing, the credit gates and Explore's hand-off into chat. openChat builds a fresh
 * activity for every test and returns the resumed ChatFragment, and send adds one finished
 * exchange. messages reads the stored conversation back from ChatDatabase, so most checks look at
 * the database rather than the views. Type 1 rows are prompts and type 2 rows replies, as the sent
 * and received texts show.
 */
package com.quatevio.gptapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.quatevio.gptapp.AppRun.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.chat.AppUtils;
import app.chat.ChatDatabase;
import app.chat.ChatMessage;
import app.chat.ExploreFragment;
import app.chat.MessageListAdapter;

/** The chat and Explore screens as the app opens them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    @BeforeClass public static void startServer() throws Exception {
        AppRun.startBackend();
    }

    @AfterClass public static void stopServer() {
        AppRun.stopBackend();
    }

    /** GptApp.onCreate grows the process-wide AsyncTask pool tenfold; each test starts the app. */
    @After public void shrinkPool() {
        // Undoes one tenfold growth, for example 40 back to 4; the floor of 1 keeps the size valid
        // when it is below 10.
        AppUtils.executor.setCorePoolSize(Math.max(1, AppUtils.executor.getCorePoolSize() / 10));
    }

    static List<ChatMessage> messages() {
        List<ChatMessage> list = new ArrayList<>();
        // Ordered by timestamp and then id, so rows written in the same millisecond keep the order
        // of their ids and the last row is the newest.
        Cursor c = ChatDatabase.queryMessages(null, "timestamp, id", null);
        while (c.moveToNext()) list.add(ChatDatabase.readMessage(c));
        c.close();
        return list;
    }

    static ChatMessage last() {
        List<ChatMessage> rows = messages();
        // Throws IndexOutOfBoundsException when no message is stored.
        return rows.get(rows.size() - 1);
    }

    /** Starts the app (opening screen already seen) and waits for the chat screen. */
    static ChatFragment openChat() throws InterruptedException {
        // These flags let startup skip the opening screen, the pricing info and the notification
        // prompt, so it lands on the chat screen.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("has_seen_opening_screen", true).putBoolean("has_seen_pricing_info", true)
                .putBoolean("notif_permission_denied", true).commit();
        // Cleared so that the await below waits for this activity's HomeFragment rather than one
        // left by an earlier test.
        HomeFragment.instance = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> HomeFragment.instance != null && HomeFragment.instance.chatFragment.isResumed());
        ChatFragment chat = HomeFragment.instance.chatFragment;
        // The text-to-speech engine reports that it is ready.
        shadowOf(chat.ttsPlayer.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Runs whatever the init callback posted to the main thread before the test uses the
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    static ChatFragment send(String text) throws InterruptedException {
        ChatFragment chat = openChat();
        chat.inputField.setText(text);
        chat.sendButton.performClick();
        // Returns only after the reply has finished, so callers can read the stored rows at once.
        await(() -> !chat.isGenerating());
        return chat;
    }

    static MessageListAdapter.MessageViewHolder holderOf(ChatFragment chat, ChatMessage message)
            throws InterruptedException {
        // A holder exists only once the RecyclerView has bound and laid out that row, which can
        // lag behind the database insert.
        await(() -> chat.messageList.findViewHolderForItemId(message.rowId) != null);
        return (MessageListAdapter.MessageViewHolder) chat.messageList.findViewHolderForItemId(message.rowId);
    }

    static PopupWindow popup() {
        // The message menus open as popups, so the most recent popup is the menu just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test public void sentMessageGetsStreamedReply() throws Exception {
        // The surrounding spaces are expected to be trimmed before the prompt is stored.
        ChatFragment chat = send("  hello there  ");
        List<ChatMessage> rows = messages();
        assertEquals(1, rows.get(rows.size() - 2).type);
        assertEquals("hello there", rows.get(rows.size() - 2).text);
        assertEquals(2, last().type);
        // The reply echoes the trimmed prompt: "hello there" has 2 words and 11 characters.
        assertEquals("You said: \"hello there\". That is 2 words and 11 characters.", last().text);
        assertEquals("", chat.inputField.getText().toString());
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
    }

    @Test public void unreachableServerEndsTheRequestWithAnError() throws Exception {
        ChatFragment chat = openChat();
        int port;
        // Port 0 takes a free port, and closing the socket leaves nothing listening there, so the
        // request cannot connect.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) { port = socket.getLocalPort(); }
        ApiClient.baseUrl = "http://127.0.0.1:" + port;
        chat.inputField.setText("anyone there");
        chat.sendButton.performClick();
        await(() -> !chat.isGenerating());
        // Restored before the assertions so that a failing one cannot leave later tests pointed at
        // the dead port.
        ApiClient.baseUrl = AppRun.backend.baseUrl();
        // The prompt stays stored even though no reply came.
        assertEquals("anyone there", last().text);
        assertEquals(chat.getString(R.string.network_error), dialogMessage());
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
    }

    @Test public void stopGeneratingDropsTheReply() throws Exception {
        ChatFragment chat = openChat();
        chat.inputField.setText("stop me");
        chat.sendButton.performClick();
        // Right after sending, the newest row has type 3, the reply still being generated.
        assertEquals(3, last().type);
        chat.stopGeneratingButton.performClick();
        // The sleep gives the request's background work time to end, and idling the main looper
        // for a second runs what it posted back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The pending reply is gone and the prompt is again the newest row.
        assertEquals("stop me", last().text);
        assertEquals(1, last().type);
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());
    }

    @Test public void replyAndPromptMenus() throws Exception {
        ChatFragment chat = send("copy this");
        ChatMessage reply = last();
        holderOf(chat, reply).receivedLayout.performLongClick();
        // A long press on a reply opens its menu, and Copy puts the reply text on the clipboard.
        popup().getContentView().findViewById(R.id.menu_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(reply.text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Choosing a menu item also closes the popup.
        assertFalse(popup().isShowing());

        holderOf(chat, reply).receivedLayout.performLongClick();
        popup().getContentView().findViewById(R.id.menu_speak).performClick();
        // Runs what Speak posted to the main thread so the text reaches the speech engine.
        shadowOf(Looper.getMainLooper()).idle();
        TextToSpeech tts = chat.ttsPlayer.tts;
        assertEquals(reply.text, shadowOf(tts).getLastSpokenText());
        chat.stopReadingButton.performClick();
        // Stop reading halts the speech engine and brings back the send button.
        assertTrue(shadowOf(tts).isStopped());
        assertEquals(View.VISIBLE, chat.sendButton.getVisibility());

        holderOf(chat, reply).receivedLayout.performLongClick();
        popup().getContentView().findViewById(R.id.menu_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the share intent carrying the reply
        // text.
        Intent chooser = shadowOf(chat.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(reply.text, share.getStringExtra(Intent.EXTRA_TEXT));

        List<ChatMessage> rows = messages();
        ChatMessage prompt = rows.get(rows.size() - 2);
        // A long press on a prompt opens the prompt menu, which offers sending again.
        holderOf(chat, prompt).messageText.performLongClick();
        popup().getContentView().findViewById(R.id.menu_send_again).performClick();
        await(() -> !chat.isGenerating());
        rows = messages();
        // The prompt is stored again as a new type-1 row and gets a new reply.
        assertEquals("copy this", rows.get(rows.size() - 2).text);
        assertEquals(1, rows.get(rows.size() - 2).type);
        assertEquals(2, last().type);
    }

    @Test public void longReplyCollapsesWithMore() throws Exception {
        ChatFragment chat = openChat();
        StringBuilder text = new StringBuilder("line");
        // 21 lines in all, more than the 15 shown while collapsed.
        for (int i = 0; i < 20; i++) text.append("\nline");
        ChatMessage reply = new ChatMessage(2, text.toString());
        ChatDatabase.insertMessage(reply);
        chat.refreshMessages();
        // The adapter marks a message collapsed only after measuring it, so the test waits for the
        // id to appear.
        await(() -> chat.messageAdapter.collapsedIds.contains(reply.rowId));
        MessageListAdapter.MessageViewHolder holder = holderOf(chat, reply);
        assertEquals(View.VISIBLE, holder.moreView.getVisibility());
        assertEquals(15, holder.receivedText.getMaxLines());
        holder.moreView.performClick();
        assertEquals(View.GONE, holder.moreView.getVisibility());
        // Tapping more lifts the line limit and hides the more link.
        assertEquals(Integer.MAX_VALUE, holder.receivedText.getMaxLines());
    }

    @Test public void listIdsAfterAnEmptyCursor() throws Exception {
        ChatFragment chat = openChat();
        ChatDatabase.insertMessage(new ChatMessage(1, "kept"));
        Cursor shown = chat.messageAdapter.cursor;
        // Swapping in null and closing the old cursor leaves the adapter with no data before the
        // refresh.
        chat.messageAdapter.swapCursor(null);
        shown.close();
        chat.refreshMessages();
        // After the refresh, item ids must come from the new cursor, so the last item's id is the
        // newest row's id.
        assertEquals(last().rowId, chat.messageAdapter.getItemId(chat.messageAdapter.getItemCount() - 1));
    }

    @Test public void modelAndCreditGates() throws Exception {
        ChatFragment chat = openChat();
        // The free buckets hold no GPT-4 credits: choosing it shows the dialog and reverts.
        chat.modelSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog gpt4Dialog = ShadowDialog.getLatestDialog();
        assertTrue(gpt4Dialog.isShowing());
        // The spinner goes back to GPT-3.5 and the saved model is unchanged.
        assertEquals(0, chat.modelSpinner.getSelectedItemPosition());
        assertEquals("gpt-3.5-turbo", chat.prefs.getString("chat_model", ""));
        gpt4Dialog.dismiss();

        // Out of requests: the upsell dialog shows and nothing is stored or sent.
        AppUtils.getDatabase().execSQL("update buckets set current_credits=0");
        int before = messages().size();
        chat.inputField.setText("no credits");
        chat.sendButton.performClick();
        assertEquals(before, messages().size());
        // The dialog now shown must be a new one, not the dismissed GPT-4 dialog.
        assertTrue(ShadowDialog.getLatestDialog() != gpt4Dialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void exploreExampleArrivesAsNextPrompt() throws Exception {
        ChatFragment chat = openChat();
        HomeFragment home = HomeFragment.instance;
        home.bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        await(() -> home.exploreFragment.isResumed());
        ExploreFragment explore = home.exploreFragment;
        // One tab per option group.
        assertEquals(app.chat.OptionGroups.groups.size(), explore.tabLayout.getTabCount());
        TabLayout.Tab tab = explore.tabLayout.getTabAt(1);
        tab.select();
        String example = app.chat.OptionGroups.groups.get(1).options.get(0).examples.get(0);
        // Builds group 0, child 0 of the adapter directly. After tab 1 is selected this is that
        // tab's first option, the same option the expected example comes from.
        View row = explore.adapter.getChildView(0, 0, false, null, explore.commandList);
        row.findViewById(R.id.action_button).performClick();
        await(() -> chat.isResumed());
        // The example is put into the input field rather than sent, and pendingCommand is cleared
        // once it has been used.
        assertEquals(example, chat.inputField.getText().toString());
        assertEquals(null, chat.pendingCommand);
    }

    @Test public void exploreAsksForReviewWhenDue() throws Exception {
        openChat();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("num_successful_requests", 25).commit();
        HomeFragment.instance.bottomNavigation.setSelectedItemId(R.id.navigation_explore);
        await(() -> HomeFragment.instance.exploreFragment.isResumed());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.leave_a_review), dialogMessage());
    }
}
