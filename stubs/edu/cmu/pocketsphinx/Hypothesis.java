// Stand-in for pocketsphinx-android's Hypothesis (not served here): the words decoded so far.
package edu.cmu.pocketsphinx;

/**
 * Only the text is kept; unlike the real class, there is no best score or probability.
 */
public class Hypothesis {
    private final String hypstr;

    Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
