/*
 * Shows an upload screen whose button hides itself, shows a progress bar and hands the upload to
 * AppUtils.executor to run in the background. showMessage later replaces the progress bar and
 * subtitle with a message; leaving through the up button reports RESULT_CANCELED.
 */
package com.quatevio.gptapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.chat.AppUtils;

/*
 * This Activity will pop up and upload usage data.
 */

public class UploadUsage extends BaseActivity {
  public TextView messageView;
  public TextView subtitleView;
  public Button uploadButton;
  public ProgressBar progressBar;

  public static final int DEFAULT_RESULT = RESULT_CANCELED;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.upload_usage_activity);
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setTitle(R.string.upload_usage);
      ab.setDisplayHomeAsUpEnabled(true);
    }

    messageView = findViewById(R.id.upload_usage_text);
    subtitleView = findViewById(R.id.upload_usage_text2);
    uploadButton = findViewById(R.id.upload_usage_button);
    progressBar = findViewById(R.id.upload_usage_progress);

    uploadButton.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            // Hiding the button before the task is queued leaves no button to tap a second time.
            uploadButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Upload the usage data in the background.
            AppUtils.executor.execute(
                new androidx.camera.core.impl.DeferredCallDispatcher(UploadUsage.this, 29));
          }
        });
  }

  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // User clicks the "Back button" on the navigation bar.
        // We do nothing, but exit out of this activity.
        setResult(DEFAULT_RESULT);
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Static so the background work can call it with the activity; it changes views, so it has to
   * run on the UI thread, and it leaves the upload button hidden.
   */
  public static void showMessage(UploadUsage activity, String msg) {
    activity.progressBar.setVisibility(View.GONE);
    activity.subtitleView.setVisibility(View.GONE);
    activity.messageView.setText(msg);
  }
}
