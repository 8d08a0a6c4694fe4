// Stand-in for pocketsphinx-android's Decoder (not served here; its JNI library cannot load off a
// device). It hands the audio on to Debian's pocketsphinx: processRaw buffers the samples of the
// utterance (the last 20 seconds), and hyp()/endUtt() write them to a WAV file and run
// `pocketsphinx_continuous -infile <wav> -time yes`, in keyword spotting mode (-keyphrase,
// -kws_threshold) when a keyphrase search is selected, else with the language model (-lm). The
// hypothesis and word segments come from its output. A model or dictionary path that does not
// exist (the app ships none in this tree) falls back to Debian's pocketsphinx-en-us files.
// getInSpeech() comes from an energy detector over 10 ms frames, with -vad_threshold as its margin.
package edu.cmu.pocketsphinx;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.BufferedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Decoder {
    static final String MODEL_DIR = "/usr/share/pocketsphinx/model/en-us";
    private static final int WINDOW_SECONDS = 20;

    private final Config config;
    private final Map<String, String> keyphrases = new HashMap<>();
    private String search;

    private short[] audio = new short[0];
    private int length;
    private long total, dropped, decodedAt;
    private Hypothesis hypothesis;
    private List<Segment> segments = Collections.emptyList();

    private boolean inSpeech;
    private int speechRun, silenceRun, frameFill;
    private double frameSum, noiseFloor = Double.MAX_VALUE;

    public Decoder(Config config) {
        this.config = config;
    }

    public static Config defaultConfig() {
        Config c = new Config();
        c.setString("-hmm", MODEL_DIR + "/en-us");
        c.setString("-lm", MODEL_DIR + "/en-us.lm.bin");
        c.setString("-dict", MODEL_DIR + "/cmudict-en-us.dict");
        c.setFloat("-samprate", 16000);
        c.setFloat("-frate", 100);
        c.setFloat("-vad_threshold", 2.0);
        c.setFloat("-kws_threshold", 1);
        return c;
    }

    public Config getConfig() {
        return config;
    }

    /** Adds a keyword search; every word of the phrase must be in the dictionary. */
    public void setKeyphrase(String name, String keyphrase) {
        List<String> missing = new ArrayList<>(Arrays.asList(keyphrase.trim().split("\\s+")));
        try (BufferedReader r = new BufferedReader(new FileReader(dict()))) {
            for (String line; (line = r.readLine()) != null && !missing.isEmpty(); ) {
                String word = line.split("\\s+", 2)[0].replaceAll("\\(\\d+\\)$", "");
                missing.remove(word);
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read dictionary " + dict(), e);
        }
        if (!missing.isEmpty()) throw new RuntimeException("Words not in the dictionary: " + missing);
        keyphrases.put(name, keyphrase);
    }

    public void setSearch(String name) {
        if (!keyphrases.containsKey(name)) throw new RuntimeException("No search named " + name);
        search = name;
    }

    public void startUtt() {
        length = 0;
        total = dropped = decodedAt = 0;
        hypothesis = null;
        segments = Collections.emptyList();
        inSpeech = false;
        speechRun = silenceRun = frameFill = 0;
        frameSum = 0;
        noiseFloor = Double.MAX_VALUE;
    }

    /** Buffers nsamp samples of 16-bit mono audio and updates the speech state; returns the frames. */
    public int processRaw(short[] data, long nsamp, boolean noSearch, boolean fullUtt) {
        // The real Decoder searches the audio as it arrives, unless noSearch is set, and uses
        // fullUtt; this one ignores both, only buffers the samples and runs the energy detector,
        // and leaves recognition to hyp() or endUtt().
        int n = (int) nsamp;
        int window = WINDOW_SECONDS * sampleRate();
        if (length + n > audio.length) audio = Arrays.copyOf(audio, Math.min(window, Math.max(length + n, audio.length * 2)));
        // Unlike the real Decoder, only the last 20 seconds are kept for decoding; dropped counts
        // the samples cut from the front, so that parse() can still number segment frames from the
        // start of the utterance.
        if (length + n > window) {
            int drop = length + n - window;
            System.arraycopy(audio, drop, audio, 0, length - drop);
            length -= drop;
            dropped += drop;
        }
        System.arraycopy(data, 0, audio, length, n);
        length += n;
        total += n;
        detectSpeech(data, n);
        return n / frameSamples();
    }

    public boolean getInSpeech() {
        return inSpeech;
    }

    /** Decodes the audio buffered since the last decode, once there is at least half a second of it. */
    public Hypothesis hyp() {
        // The real hyp() reports the running search; this one decodes the whole buffer again only
        // after half a second of new audio (8000 samples at 16000 Hz) and otherwise returns the
        // last result, which is null before the first decode.
        if (total - decodedAt >= sampleRate() / 2) decode();
        return hypothesis;
    }

    public SegmentList seg() {
        return new SegmentList(segments);
    }

    public int nFrames() {
        return (int) (total / frameSamples());
    }

    public void endUtt() {
        // Runs a final decode of any audio not yet decoded; a failing run throws
        // IllegalStateException.
        if (total > decodedAt) decode();
    }

    private void detectSpeech(short[] data, int n) {
        int frame = frameSamples();
        // This is a plain energy test, not the real Decoder's voice activity detector: a frame
        // counts as speech above 35 dB and above the noise floor by four times -vad_threshold,
        // which is 8 dB with the default of 2.
        double margin = 4 * config.getFloat("-vad_threshold");
        for (int i = 0; i < n; i++) {
            frameSum += (double) data[i] * data[i];
            if (++frameFill < frame) continue;
            double db = 10 * Math.log10(frameSum / frame + 1);
            frameSum = 0;
            frameFill = 0;
            // The noise floor follows the quietest frames at once and louder ones slowly.
            noiseFloor = db < noiseFloor ? db : noiseFloor + (db - noiseFloor) * 0.001;
            boolean speech = db > 35 && db > noiseFloor + margin;
            speechRun = speech ? speechRun + 1 : 0;
            silenceRun = speech ? 0 : silenceRun + 1;
            // Speech starts after 10 speech frames and ends after 50 silent ones (0.1 s and 0.5 s).
            if (!inSpeech && speechRun >= 10) inSpeech = true;
            else if (inSpeech && silenceRun >= 50) inSpeech = false;
        }
    }

    private void decode() {
        decodedAt = total;
        File wav = null;
        try {
            wav = File.createTempFile("utt", ".wav");
            writeWav(wav);
            List<String> cmd = new ArrayList<>(Arrays.asList("pocketsphinx_continuous", "-infile", wav.getPath(),
                    "-hmm", hmm(), "-dict", dict(), "-samprate", String.valueOf(sampleRate()),
                    "-frate", String.valueOf(config.getInt("-frate")), "-time", "yes", "-logfn", "/dev/null"));
            if (config.getString("-vad_threshold") != null) {
                cmd.addAll(Arrays.asList("-vad_threshold", config.getString("-vad_threshold")));
            }
            if (search != null) {
                cmd.addAll(Arrays.asList("-keyphrase", keyphrases.get(search),
                        "-kws_threshold", config.getString("-kws_threshold")));
            } else {
                cmd.addAll(Arrays.asList("-lm", existing(config.getString("-lm"), MODEL_DIR + "/en-us.lm.bin")));
            }
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            p.getOutputStream().close();
            String out = read(p.getInputStream());
            int code = p.waitFor();
            if (code != 0) throw new IllegalStateException("pocketsphinx_continuous failed with exit code " + code);
            parse(out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot run pocketsphinx_continuous", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (wav != null) wav.delete();
        }
    }

    /** Lines "word start end prob" are segments (times in seconds); other lines are hypotheses. */
    private void parse(String out) {
        StringBuilder hyp = new StringBuilder();
        List<Segment> segs = new ArrayList<>();
        int frate = config.getInt("-frate");
        long offset = dropped / frameSamples();
        for (String line : out.split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 1 && f[0].isEmpty()) continue;
            if (f.length >= 4 && isNumber(f[f.length - 1]) && isNumber(f[f.length - 2]) && isNumber(f[f.length - 3])) {
                String word = String.join(" ", Arrays.copyOf(f, f.length - 3));
                segs.add(new Segment(word, (int) (offset + Math.round(Double.parseDouble(f[f.length - 3]) * frate)),
                        (int) (offset + Math.round(Double.parseDouble(f[f.length - 2]) * frate))));
            } else {
                hyp.append(hyp.length() > 0 ? " " : "").append(line.trim());
            }
        }
        // A decode that finds no words sets the hypothesis back to null.
        hypothesis = hyp.length() > 0 ? new Hypothesis(hyp.toString()) : null;
        segments = segs;
    }

    private static boolean isNumber(String s) {
        return s.matches("-?\\d+(\\.\\d+)?");
    }

    private void writeWav(File file) throws IOException {
        int rate = sampleRate();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + length * 2));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(length * 2));
            for (int i = 0; i < length; i++) out.writeShort(Short.reverseBytes(audio[i]));
        }
    }

    private String hmm() {
        String hmm = config.getString("-hmm");
        return hmm != null && new File(hmm, "mdef").isFile() ? hmm : MODEL_DIR + "/en-us";
    }

    private String dict() {
        return existing(config.getString("-dict"), MODEL_DIR + "/cmudict-en-us.dict");
    }

    private static String existing(String path, String fallback) {
        return path != null && new File(path).isFile() ? path : fallback;
    }

    private int sampleRate() {
        return (int) config.getFloat("-samprate");
    }

    private int frameSamples() {
        return sampleRate() / config.getInt("-frate");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
