/*
 * Holds one BaseFragment in a final, package-private field that is set once by the constructor;
 * there is no other state or behaviour.
 */
package com.cyleto.mobile.weather.radar.widget.weather.listeners;

import com.cyleto.mobile.weather.radar.widget.fragments.BaseFragment;

/**
 * A reference to a fragment.
 */
public class FragmentRef {
    final BaseFragment fragment;

    public FragmentRef(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
