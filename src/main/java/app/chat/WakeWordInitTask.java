/*
 * Prepares the keyword-spotting decoder off the main thread and reports back on the main thread.
 * It loads the native library, then waits until the assets object can be created and until
 * external storage is mounted with the asset directory present. It then syncs the assets, builds a
 * decoder config, and stores the decoder and keyphrase on the listener. Success posts
 * callback.onSuccess through RunnableDispatcher id 0, and any Exception in these steps posts
 * callback.onFailure instead.
 */
package app.chat;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Config;
import edu.cmu.pocketsphinx.Decoder;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.WakeWordListener;

import java.io.File;
import java.io.IOException;

// Initializes the wake word recognizer on a separate thread.

public final class WakeWordInitTask implements Runnable {
    public final WakeWordListener listener;
    public final double kwsThreshold;
    public final WakeWordListener.StartCallback callback;

    public WakeWordInitTask(WakeWordListener listener, double kwsThreshold,
                            final WakeWordListener.StartCallback callback) {
        this.listener = listener;
        this.kwsThreshold = kwsThreshold;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Load the native library used by the recognizer.
        System.loadLibrary("pocketsphinx_jni");

        try {
            // Wait for the asset directory to become available.
            AppLog.log("WakeWordListener", "Waiting for asset directory to become " +
                          "available.");
            Assets assets = null;
            // There is no retry limit: the loop repeats once per second until the constructor
            // stops throwing IOException, and an interrupt only ends the current sleep.
            while (assets == null) {
                try {
                    assets = new SafeExternalAssetsMap(listener.appContext);
                } catch (IOException ignored) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Ignore
                    }
                }
            }
            File assetDir = assets.getExternalDir();
            // The result is not checked, and the loop below polls until the directory actually
            // exists.
            assetDir.mkdirs();

            // Wait for media to be mounted.
            String state = Environment.getExternalStorageState();
            // The storage state is read again after each sleep, so the loop ends once the path
            // exists as a directory and the state is MEDIA_MOUNTED.
            while (!assetDir.exists() || !assetDir.isDirectory()
                    || !state.equals(Environment.MEDIA_MOUNTED)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // ignore
                }
                state = Environment.getExternalStorageState();
                AppLog.log("WakeWordListener", "Assets exits? " + assetDir.exists());
                AppLog.log("WakeWordListener", "Assets a directory? " + assetDir.isDirectory());
                AppLog.log("WakeWordListener", "State: " + state);
            }

            // Sync the assets.
            File syncedDir = assets.syncAssets();

            // Write decoder config
            AppLog.log("WakeWordListener", "Asset Directory: " + syncedDir.toString());
            Config config = Decoder.defaultConfig();
            config.setString("-hmm", new File(syncedDir, "en-us-ptm").getPath());
            config.setString("-dict", new File(syncedDir, "wake_words.dict").getPath());
            config.setFloat("-vad_threshold", 2.5);
            // This is the only tuning value taken from the caller, and the other decoder settings
            // are fixed.
            config.setFloat("-kws_threshold", kwsThreshold);
            listener.decoder = new Decoder(config);

            // Specify wake word for a keyphrase recognizer
            AppLog.log("WakeWordListener", "Using Wake Word: " + listener.wakeWord);
            // The decoder is stored on the listener and given its keyphrase before success is
            // posted, so onSuccess runs with the decoder already configured.
            listener.decoder.setKeyphrase("PocketSphinx_Wake_Word_Search",
                                          listener.wakeWord.toLowerCase());

            AppLog.log("WakeWordListener", "PocketSphinx recognizer is ready.");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new RunnableDispatcher(callback, 0));
        } catch (final Exception e) {
            AppLog.error("WakeWordListener", "PocketSphinx Init Failure",
                    "Error during PocketSphinx Setup.", e);
            // Failure is also posted to the main looper, so the callback runs on the main thread
            // in both outcomes.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });
        }
    }
}
