/*
 * Shows the preference screen loaded from R.xml.preferences and sets the action bar title to
 * "Settings" each time it resumes. The hosting activity must implement IControlCallback, which
 * onAttach checks before any resume.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.telbevex.admirego.R;

/**
 * Shows the app's preferences: the classification acceptance percent and the y axis normalization.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    public static final String FRAGMENT_TAG = "Settings Fragment";
    private static final String ARG_PARAM_FRAGMENT_NAME = "param1";
    private static final String ARG_PARAM2 = "param2";

    IControlCallback mControlCallback;

    public SettingsFragment() {
        // Required empty public constructor
    }

    public static SettingsFragment newInstance(String fragmentTitle, String param2) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        // newInstance stores both strings in the arguments bundle under the keys "param1" and
        // "param2".
        args.putString(ARG_PARAM_FRAGMENT_NAME, fragmentTitle);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is passed through, so a null key shows the root preference screen of the XML.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so onResume never runs with a null callback.
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mControlCallback.setActionbarTitle("Settings");
    }
}
