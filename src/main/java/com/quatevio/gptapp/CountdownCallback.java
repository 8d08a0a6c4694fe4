package com.quatevio.gptapp;

import app.chat.AppStartRunnable;

/**
 * Each finished batch decrements the shared count. Only the call that reaches 0 clears the refresh
 * flag, re-uploads after any bucket change or else syncs, and then runs onComplete.
 */
public final class CountdownCallback implements Bucket.BucketCallback {
    public final Runnable onComplete;

    public CountdownCallback(AppStartRunnable onComplete) {
        this.onComplete = onComplete;
    }

    @Override
    public void onBatchFinished(boolean bucketChanged) {
        if (bucketChanged) BucketManager.hadError = true;
        BucketManager.pendingCount--;
        if (BucketManager.pendingCount == 0) {
            BucketManager.refreshInProgress = false;
            if (BucketManager.hadError) BucketManager.uploadBuckets();
            else BucketManager.syncDataIfNeeded();
            if (onComplete != null) onComplete.run();
        }
    }
}
