// Stand-in for ML Kit text recognition (not served here, and its on-device model cannot run off a
// device): the recognizer hands the image to Tesseract, Debian's tesseract-ocr command line
// (`tesseract <image> stdout -l <languages>`), on a background thread, and completes the task with
// the text Tesseract read from the image. A script whose Tesseract data is not installed is read
// with "eng", as ML Kit's non-Latin recognizers also read Latin text.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class TextRecognition {
    /**
     * Every recognition runs in turn on this one daemon thread, so a slow Tesseract run delays the
     * images queued after it.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "text-recognition");
        t.setDaemon(true);
        return t;
    });
    private static Set<String> installed;

    private TextRecognition() {
    }

    public static TextRecognizer getClient(final TextRecognizerOptionsInterface options) {
        return new TextRecognizer() {
            @Override
            public Task<Text> process(final InputImage image) {
                return Tasks.call(executor, new Callable<Text>() {
                    @Override
                    public Text call() throws Exception {
                        return new Text(recognize(image.getEncodedBytes(), options.getTesseractLanguages()));
                    }
                });
            }
        };
    }

    static String recognize(byte[] image, String languages) throws IOException, InterruptedException {
        StringBuilder usable = new StringBuilder();
        // Languages without installed data are dropped: for "chi_sim+eng" with only eng installed,
        // usable is "eng"; if none is left, "eng" is asked for anyway.
        for (String lang : languages.split("\\+")) {
            if (installedLanguages().contains(lang)) usable.append(usable.length() > 0 ? "+" : "").append(lang);
        }
        File in = File.createTempFile("ocr", ".img");
        try {
            try (FileOutputStream out = new FileOutputStream(in)) {
                out.write(image);
            }
            String text = run("tesseract", in.getPath(), "stdout", "-l",
                    usable.length() > 0 ? usable.toString() : "eng");
            // Tesseract ends pages with a form feed and separates blocks with blank lines.
            return text.replace("\f", "").replaceAll("\\s*\\n\\s*\\n\\s*", "\n").trim();
        } finally {
            in.delete();
        }
    }

    private static synchronized Set<String> installedLanguages() throws IOException, InterruptedException {
        // The list is read once per process, so language data installed later is not seen.
        if (installed == null) {
            String[] lines = run("tesseract", "--list-langs").split("\\s*\\n\\s*");
            // The first line names the data directory.
            installed = new HashSet<>(Arrays.asList(lines).subList(Math.min(1, lines.length), lines.length));
        }
        return installed;
    }

    private static String run(String... command) throws IOException, InterruptedException {
        File err = File.createTempFile("ocr", ".err");
        try {
            Process p = new ProcessBuilder(command).redirectError(err).start();
            p.getOutputStream().close();
            String out = read(p.getInputStream());
            int code = p.waitFor();
            if (code != 0) {
                throw new IOException(command[0] + " failed (" + code + "): "
                        + new String(java.nio.file.Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).trim());
            }
            return out;
        } finally {
            err.delete();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
