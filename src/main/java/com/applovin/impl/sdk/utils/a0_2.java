package com.applovin.impl.sdk.utils;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.quatevio.gptapp.ApiClient;
import com.quatevio.gptapp.R;
import com.quatevio.gptapp.TextToolsChatCallback;
import com.quatevio.gptapp.TextToolsFragment;
import com.quatevio.gptapp.TextToolsResultFragment;
import com.quatevio.gptapp.TextToolsStep1Fragment;

import okhttp3.MultipartBody;

/**
 * A deferred call of the app's own; kind picks the call, target is what it acts on and argument
 * the value it hands on, each of the type cast for that kind.
 */
public final class a0_2 implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public a0_2(Object target, Object argument, int kind) {
        this.target = target;
        this.argument = argument;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 22: {
                // Shows the step's child fragment in the text tools host.
                TextToolsFragment host = (TextToolsFragment) target;
                host.currentStep = (TextToolsFragment.ToolStep) argument;
                Fragment step;
                switch (host.currentStep) {
                    case STEP_1: step = host.step1Fragment; break;
                    case STEP_2: step = host.step2Fragment; break;
                    case STEP_3: step = host.step3Fragment; break;
                    default: step = host.step4Fragment; break;
                }
                host.childFragments.beginTransaction()
                        .replace(R.id.textToolsFragmentContainer, step).commit();
                break;
            }
            case 23:
                ((TextToolsStep1Fragment) target).handleFileUri((Uri) argument);
                break;
            case 24: {
                // Sends the text tools form; the reply streams into the result fragment.
                TextToolsResultFragment result = (TextToolsResultFragment) target;
                result.listener = new TextToolsChatCallback(result);
                ApiClient.enqueue(result.listener, "/api/a2s/gpt/text_tools",
                        ((MultipartBody.Builder) argument).build(), true);
                break;
            }
        }
    }
}
