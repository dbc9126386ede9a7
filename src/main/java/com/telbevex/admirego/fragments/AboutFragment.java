/*
 * Shows the about screen: inflates its layout, writes a fixed version string into the version text
 * view and, on resume, sets the action bar title through the host. onAttach requires the host to
 * implement IControlCallback and throws otherwise, which makes sure mControlCallback is set before
 * onResume uses it. newInstance stores two strings as arguments that onCreate reads back; the view
 * does not use them.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbevex.admirego.R;

public class AboutFragment extends Fragment {

    public static final String FRAGMENT_TAG = "About Screen";
    private static final String ARG_PARAM_FRAGMENT_NAME = "param1";
    private static final String ARG_PARAM2 = "param2";

    IControlCallback mControlCallback;

    private String mfragmentTitle;
    private String mParam2;

    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Values go into the arguments Bundle so they are still there when the framework recreates the
     * fragment.
     */
    public static AboutFragment newInstance(String fragmentTitle, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_FRAGMENT_NAME, fragmentTitle);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mfragmentTitle = getArguments().getString(ARG_PARAM_FRAGMENT_NAME);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        TextView versionView = (TextView)rootView.findViewById(R.id.about_description_appversion);
        // The version shown is this literal, so it has to be changed by hand; getVersion reads the
        // installed versionName instead.
        versionView.setText(String.format("App Version : %s","2.1.1"));
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Runs on each resume, so the title is set again when the user comes back to this screen.
        mControlCallback.setActionbarTitle("About");
    }

    /**
     * Returns the installed package's versionName, or an empty string when the package lookup
     * fails.
     */
    private String getVersion(){
        String version = "";
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
            int versionNumber = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
