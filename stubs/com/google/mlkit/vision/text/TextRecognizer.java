// Stand-in for ML Kit's TextRecognizer (not served here): see TextRecognition.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * No close() here, unlike ML Kit's recognizer.
 */
public interface TextRecognizer {
    Task<Text> process(InputImage image);
}
