// Stand-in for pocketsphinx-android's Config (not served here): decoder options by their command
// line names ("-hmm", "-samprate", ...), handed to Debian's pocketsphinx_continuous by Decoder.
package edu.cmu.pocketsphinx;

import java.util.LinkedHashMap;
import java.util.Map;

public class Config {
    final Map<String, String> values = new LinkedHashMap<>();

    Config() {
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setFloat(String key, double value) {
        values.put(key, Double.toString(value));
    }

    public double getFloat(String key) {
        return Double.parseDouble(values.get(key));
    }

    public int getInt(String key) {
        return (int) Math.round(Double.parseDouble(values.get(key)));
    }

    String getString(String key) {
        return values.get(key);
    }
}
