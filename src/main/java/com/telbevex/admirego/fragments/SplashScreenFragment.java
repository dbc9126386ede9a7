/*
 * Shows a splash screen with a slide control. Opening the slide plays a short signal animation and
 * then reveals a skip button, which asks the host to show node selection. The animation runs on a
 * Handler created in onCreate: a Runnable reposts itself every 100 ms and steps counter through
 * the frames, then shows the drawer indicator and sets snOpen. Closing the slide, or destroying
 * the view, removes every pending post from that Handler. The host must implement
 * IControlCallback, which onAttach checks and onResume uses to set the title.
 */
package com.telbevex.admirego.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.admirego.R;
import com.telbevex.admirego.custom.SlideToReveal;
import com.telbevex.admirego.utils.MediaHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SplashScreenFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SplashScreenFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    SlideToReveal slideToReveal;
    IControlCallback mControlCallback;
    /**
     * Becomes true only once the animation has finished, so a later onOpen does nothing until
     * onClose clears it again.
     */
    private boolean snOpen = false;
    // Animation Image View and counter
    ImageView animRssiImage;
    /**
     * Current animation frame, from 0 up to 3; the Runnable advances it and onClose resets it.
     */
    int counter = 0;
    Handler mHandler;
    TextView mSkipBtn;

    public static final String FRAGMENT_TAG = "Splash Screen";
    public SplashScreenFragment() {
        // Required empty public constructor
    }

    public static SplashScreenFragment newInstance(String p1, String p2) {
        SplashScreenFragment fragment = new SplashScreenFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, p1);
        args.putString(ARG_PARAM2, p2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume(){
        super.onResume();
        // The title is set again on every resume, so it is restored after returning from another
        // screen.
        mControlCallback.setActionbarTitle(getResources().getString(R.string.project_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Handler() binds to the Looper of the thread calling onCreate, so the posted frames run
        // on that thread and may touch views. It is created only once, so a recreated view shares
        // it with the old one.
        if(mHandler==null)
            mHandler = new Handler();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        slideToReveal = (SlideToReveal) v.findViewById(R.id.sensor_node_slide);

        mSkipBtn = (TextView) v.findViewById(R.id.skip_button);

        animRssiImage = (ImageView) v.findViewById(R.id.anim_signal);
        // Frame 0 is the resting image shown before the slide is opened.
        animRssiImage.setImageResource(MediaHelper.getAnimImageResource(0));
        counter = 0;

        slideToReveal.setEventListner(new SlideToReveal.EventListener() {
            @Override
            public void onOpen() {
                if(!snOpen) {

                    // Tracing the timing: at 100, 200 and 300 ms counter becomes 1, 2 and 3 and
                    // those frames are shown. At 400 ms counter becomes 4, which ends the loop and
                    // reveals the skip button.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            counter++;
                            if (counter <= 3) {
                                animRssiImage.setImageResource(MediaHelper.getAnimImageResource(counter));
                                // Reposting this same Runnable keeps one chain of frames going,
                                // which removeCallbacksAndMessages(null) can cancel in a single
                                // call.
                                mHandler.postDelayed(this, 100);
                            } else {
                                mControlCallback.setShowDrawerIndicator(true);
                                mSkipBtn.setVisibility(View.VISIBLE);
                                snOpen = true;

                            }
                        }
                    }, 100);
                }
            }
            @Override
            public void onClose() {
                // Closing stops a running animation and resets the frame counter, so the next open
                // replays every frame from the start.
                mHandler.removeCallbacksAndMessages(null);
                counter = 0;
                animRssiImage.setImageResource(MediaHelper.getAnimImageResource(counter));
                mControlCallback.setShowDrawerIndicator(false);
                mControlCallback.setHomeBackIndicator(false);
                mSkipBtn.setVisibility(View.INVISIBLE);
                snOpen = false;
            }
        });

        // The skip button stays hidden until the animation has finished.
        mSkipBtn.setVisibility(View.INVISIBLE);
        mSkipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mControlCallback.showSelectNodes();
            }
        });

        // Each new view starts closed, matching the hidden skip button and the frame 0 image set
        // above.
        snOpen = false;

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A running animation would otherwise go on updating the views that are gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
