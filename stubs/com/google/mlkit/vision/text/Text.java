// Stand-in for ML Kit's Text (not served here): the recognized text of one image.
package com.google.mlkit.vision.text;

/**
 * No text blocks or lines here, unlike ML Kit.
 */
public class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    /** The recognized lines, joined with newlines; empty when the image holds no text. */
    public String getText() {
        return text;
    }
}
