package com.quatevio.gptapp;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * GptApp as each test starts it (robolectric.properties). A device creates the app once per
 * process, but the tests create it again in one JVM, and GptApp multiplies the shared AsyncTask
 * pool by ten each time; the pool goes back to its size before the first start, as a new process
 * would have it.
 */
public class TestApp extends GptApp {
    static int firstCorePoolSize = -1;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        if (firstCorePoolSize < 0) firstCorePoolSize = pool.getCorePoolSize();
        else pool.setCorePoolSize(firstCorePoolSize);
    }
}
