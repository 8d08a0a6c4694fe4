package app.chat;

import android.content.Context;

import com.quatevio.gptapp.AppLog;

import edu.cmu.pocketsphinx.Assets;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

// Wrapper for pocketsphinx's Assets that returns an empty map when the external items can't be read.
public final class SafeExternalAssetsMap extends Assets {
    public SafeExternalAssetsMap(Context context) throws IOException {
        super(context);
    }

    /**
     * Any exception while reading external items is logged, and an immutable empty map is
     * returned. The constructor can still throw IOException.
     */
    @Override
    public final Map<String, String> getExternalItems() {
        try {
            return super.getExternalItems();
        } catch (Exception e) {
            AppLog.error("AssetsOverride", "Can't get external items.", e);
            return Collections.emptyMap();
        }
    }
}
