// Stand-in for ML Kit's TextRecognizerOptionsInterface (not served here): the script a recognizer
// reads, named as Tesseract language codes ("+"-joined).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getTesseractLanguages();
}
