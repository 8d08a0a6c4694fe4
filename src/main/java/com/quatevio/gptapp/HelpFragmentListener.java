/*
 * Implements HelpFragment.Callback and holds the fragment it was built with; it declares no
 * callback methods of its own.
 */
package com.quatevio.gptapp;

public final class HelpFragmentListener implements HelpFragment.Callback {

    public final HelpFragment helpFragment;

    public HelpFragmentListener(HelpFragment fragment) {
        this.helpFragment = fragment;
    }

}
