// Stand-in for pocketsphinx-android's Assets (not served here): copies the model files the app
// packs under assets/sync (listed in sync/assets.lst, each with a .md5 beside it) to
// <external files dir>/sync, skipping files whose copy already has that checksum. With no list
// there is nothing to copy; the Decoder stand-in then uses Debian's model files.
package edu.cmu.pocketsphinx;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Assets {
    private static final String SYNC_DIR = "sync";

    private final AssetManager assets;
    private final File externalDir;

    public Assets(Context context) throws IOException {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            throw new IOException("No external files dir; storage state: " + Environment.getExternalStorageState());
        }
        assets = context.getAssets();
        externalDir = new File(base, SYNC_DIR);
    }

    public File getExternalDir() {
        return externalDir;
    }

    /** Copies each listed asset whose external copy is missing or differs; returns the directory. */
    public File syncAssets() throws IOException {
        Map<String, String> external = getExternalItems();
        // pocketsphinx-android deletes external copies whose asset is no longer listed; this loop
        // leaves such files in place.
        for (String path : list()) {
            File target = new File(externalDir, path);
            String wanted = readAsset(SYNC_DIR + "/" + path + ".md5");
            if (wanted != null && wanted.trim().equalsIgnoreCase(external.get(path))) continue;
            target.getParentFile().mkdirs();
            try (InputStream in = assets.open(SYNC_DIR + "/" + path);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            }
        }
        return externalDir;
    }

    /** The listed assets that have an external copy, with the copy's checksum. */
    public Map<String, String> getExternalItems() throws IOException {
        Map<String, String> items = new HashMap<>();
        for (String path : list()) {
            File copy = new File(externalDir, path);
            if (copy.isFile()) items.put(path, md5(copy));
        }
        return items;
    }

    private List<String> list() throws IOException {
        List<String> paths = new ArrayList<>();
        String text = readAsset(SYNC_DIR + "/assets.lst");
        if (text == null) return paths;
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) paths.add(line.trim());
        }
        return paths;
    }

    private String readAsset(String name) throws IOException {
        InputStream in;
        try {
            in = assets.open(name);
        } catch (FileNotFoundException e) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) text.append(line).append('\n');
        }
        return text.toString();
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
