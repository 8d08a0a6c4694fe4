/*
 * Abstract base that only holds the fragment; subclasses implement GptApp.InitCallback and act on
 * the home screen through that field.
 */
package com.quatevio.gptapp;

/**
 * HomeFragment's listener for the end of app initialization. It keeps the fragment, so the
 * start-up steps and the home buttons can reach the home screen through it.
 */
public abstract class HomeFragmentClickHandler implements GptApp.InitCallback {
    public final HomeFragment fragment;

    public HomeFragmentClickHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }
}
