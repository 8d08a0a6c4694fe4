/*
 * Fragment that inflates an empty layout once and then returns the same cached view.
 */
package com.quatevio.gptapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

public class EmptyFragment extends BaseFragment {

    public View rootView;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Reusing the view avoids inflating again when the fragment's view is recreated.
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_empty,container, false);
            return rootView;
        }
    }
}
