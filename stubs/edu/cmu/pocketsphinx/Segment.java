// Stand-in for pocketsphinx-android's Segment (not served here): one decoded word and its frames,
// counted from the start of the utterance.
package edu.cmu.pocketsphinx;

/**
 * Unlike the real Segment, no probability or acoustic and language scores are kept.
 */
public class Segment {
    private final String word;
    private final int startFrame, endFrame;

    Segment(String word, int startFrame, int endFrame) {
        this.word = word;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public String getWord() {
        return word;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }
}
