// Stand-in for ML Kit's InputImage (not served here): keeps the encoded image as read, so the text
// recognizer stand-in can hand it to Tesseract unchanged.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class InputImage {
    private final byte[] encoded;

    private InputImage(byte[] encoded) {
        this.encoded = encoded;
    }

    /** Reads the image at uri (file or content); throws IOException if it cannot be read. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) throw new FileNotFoundException("Cannot open " + uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            if (out.size() == 0) throw new IOException("Empty image: " + uri);
            return new InputImage(out.toByteArray());
        } finally {
            in.close();
        }
    }

    /** The image file's bytes (PNG, JPEG, ...), for the text recognizer stand-in. */
    public byte[] getEncodedBytes() {
        return encoded;
    }
}
