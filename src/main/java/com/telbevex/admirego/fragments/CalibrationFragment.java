/*
 * Runs a device calibration: it collects ten measurements from the device at deviceAddress,
 * averages them into one 301-point spectrum, smooths and normalizes it, and subtracts it from a
 * reference to get a calibration list. newInstance packs the settings into arguments and onCreate
 * unpacks them. The start button sends two register writes and the first trigger through the
 * host's IControlCallback, with this fragment as the measurement listener. Each OnSuccess adds to
 * the shared measurements list and triggers the next run until ten are held. The result then goes
 * to the target fragment, and the view flipper shows the done page, which warnings and errors also
 * reach.
 */
package com.telbevex.admirego.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.telbevex.admirego.R;
import com.telbevex.admirego.data.NormalizationAlgorithm;
import com.telbevex.admirego.services.ble.BluetoothLeService;
import com.telbevex.admirego.services.ble.operations.BleOperationMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives progress, result, warning and error callbacks for each triggered measurement.
 */
public class CalibrationFragment extends Fragment implements BleOperationMeasurement.Listener {
    public static final String FRAGMENT_TAG = "CalibrationFragment";

    /**
     * Set in onAttach; every device command and the close action go through it.
     */
    IControlCallback mControlCallback;

    private String deviceAddress;
    private byte lampPower;
    private short pdAverage;
    private int smooth;
    /**
     * OnSuccess reads indexes 0 to 300, so this needs at least 301 values.
     */
    private List<Float> referenceCalibration;

    @BindView(R.id.viewFlipper)
    ViewFlipper viewFlipper;
    @BindView(R.id.progressLabel)
    TextView progressLabel;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.completedLabel)
    TextView completedLabel;

    /**
     * Child indexes of viewFlipper: start page, progress page, result page.
     */
    private final int VIEW_START = 0;
    private final int VIEW_PROGRESS = 1;
    private final int VIEW_DONE = 2;

    /**
     * The target fragment implements this to receive the finished calibration list.
     */
    public interface CalibrationListener {
        public void onCalibration(List<Float> calibration);
    }

    public CalibrationFragment() {
    }

    /**
     * The list is copied into a float[] because a Bundle stores primitive float arrays; a null
     * list or a null element makes this throw.
     */
    public static CalibrationFragment newInstance(String deviceAddress, byte lampPower, short pdAverage, int smooth, List<Float> referenceCalibration) {
        CalibrationFragment fragment = new CalibrationFragment();
        Bundle args = new Bundle();
        args.putString("deviceAddress", deviceAddress);
        args.putByte("lampPower", lampPower);
        args.putShort("pdAverage", pdAverage);
        args.putInt("smooth", smooth);
        float[] arr = new float[referenceCalibration.size()];
        for(int i = 0; i < referenceCalibration.size(); i++) arr[i] = referenceCalibration.get(i).floatValue();
        args.putFloatArray("referenceCalibration", arr);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceAddress = getArguments().getString("deviceAddress");
            lampPower = getArguments().getByte("lampPower");
            pdAverage = getArguments().getShort("pdAverage");
            smooth = getArguments().getInt("smooth");
            float[] arr = getArguments().getFloatArray("referenceCalibration");
            referenceCalibration = new ArrayList<Float>();
            // A missing array leaves an empty list, and OnSuccess then throws when it reads the
            // reference.
            if (arr != null) {
                for (float f : arr) referenceCalibration.add(Float.valueOf(f));
            }
            bDeviceConnected = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_calibrate, container, false);
        // Fills the @BindView fields and click handlers through CalibrationFragment_ViewBinding.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // To make sure Activity/Fragment is implementing Callback Interface
        if (context instanceof IControlCallback) {
            mControlCallback = (IControlCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement IControlCallback");
        }
    }


    @OnClick(R.id.buttonStart)
    public void onButtonStart() {
        // Lamp power and averaging are sent before the trigger, so both writes are issued before
        // the first measurement is requested.
        mControlCallback.sendCmdWriteRegister1(deviceAddress,BluetoothLeService.REGISTER_LAMP_POWER,lampPower); //Lamp Power
        mControlCallback.sendCmdWriteRegister2(deviceAddress,BluetoothLeService.REGISTER_PD_AVERAGE,pdAverage); //Average
        mControlCallback.sendCmdTriggerMeasurement(deviceAddress,this);
        viewFlipper.setDisplayedChild(VIEW_PROGRESS);
    }

    @OnClick(R.id.buttonClose)
    public void onButtonClose() {
        mControlCallback.popFragment();
    }

    boolean bDeviceConnected = false;

    final int targetMeasurementCount = 10;
    /**
     * Holds one spectrum per finished measurement; its size drives both the progress value and the
     * stop condition.
     */
    List<List<Float>> measurements = new ArrayList<List<Float>>();

    @Override
    public void OnProgress(int percent) {
        // Each finished measurement counts as 100 points, plus the current one's percent, spread
        // over ten: with 3 done and 50% into the fourth, (300 + 50) / 10 = 35.
        int progress = (measurements.size() * 100 + percent) / targetMeasurementCount;
        progressLabel.setText(String.format(Locale.US,"Calibrating (%d%%)",progress));
        progressBar.setProgress(progress);
    }

    @Override
    public void OnSuccess(List<Float> data) {

        measurements.add(data);
        // Fewer than ten spectra so far: request the next measurement with the same listener.
        if (measurements.size() < targetMeasurementCount) {
            mControlCallback.sendCmdTriggerMeasurement(deviceAddress,this);

        } else {
            // average of all measurements, then smoothed and normalized
            List<Float> averageNormalizedSpectrum = new ArrayList<Float>(301);
            // Averages each of the 301 points over all ten spectra; a spectrum with fewer than 301
            // values throws here.
            for(int i = 0; i < 301; i++) {
                float f = 0;
                for(int m = 0; m < measurements.size(); m++) {
                    f += measurements.get(m).get(i).floatValue();
                }
                f /= measurements.size();
                averageNormalizedSpectrum.add(Float.valueOf(f));
            }

            // The average is smoothed with the smooth argument, then normalized, before it is
            // compared to the reference.
            averageNormalizedSpectrum = NormalizationAlgorithm.smooth2(averageNormalizedSpectrum,smooth);
            averageNormalizedSpectrum = NormalizationAlgorithm.normalizeUniform(averageNormalizedSpectrum);

            // calibration is the difference between reference and measured spectrum
            List<Float> calibration = new ArrayList<Float>(301);
            for(int i = 0; i < 301; i++) {
                float f0 = referenceCalibration.get(i).floatValue();
                float f1 = averageNormalizedSpectrum.get(i).floatValue();
                // Each point is reference minus measured: a reference of 1.0 and a measured 0.8
                // give 0.2.
                calibration.add(Float.valueOf( f0 - f1 ));
            }

            // Set by the caller with setTargetFragment; if it is absent or not a
            // CalibrationListener, the result is not delivered.
            Fragment target = getTargetFragment();
            if (target instanceof CalibrationListener) {
                ((CalibrationListener) target).onCalibration(calibration);
            }
            final Activity activity = getActivity();
            if (activity != null) {
                // The view change is posted to the UI thread whatever thread delivers OnSuccess;
                // with no activity the page does not change.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completedLabel.setText("Calibration successful");
                        viewFlipper.setDisplayedChild(VIEW_DONE);
                    }
                });
            }
        }
    }

    @Override
    public void OnWarning(int errorCode) {
        // A warning ends the run like an error: no further measurement is triggered and the result
        // page shows the error text.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() { public void run() {
                completedLabel.setText("Calibration error");
                viewFlipper.setDisplayedChild(VIEW_DONE);
            }});
        }
    }

    @Override
    public void OnError(int errorCode) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() { public void run() {
                completedLabel.setText("Calibration error");
                viewFlipper.setDisplayedChild(VIEW_DONE);
            }});
        }
    }
}
