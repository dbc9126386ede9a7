/*
 * Writes match results as CSV rows to a file under Downloads/MIRS_DB_Measurements/Results.
 * startRecording fixes the file name, truncates the file to a header line and turns recording on;
 * AddEntry then appends one row per call while recording is on, reopening the file each time, and
 * stopRecording turns it off. Both state changes are reported to the optional callback.
 * sendFileScanBroadcast needs the constructor that takes a Context.
 */
package com.telbevex.admirego.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MeasurementsMatchDataSaver {

    private static final String TAG = MeasurementsMatchDataSaver.class.getSimpleName();

    /**
     * Notified after recording starts and after it stops; a null callback is allowed.
     */
    public interface DataSaverEvent {
        public void onStartRecording();

        public void onStopRecording();
    }

    Context mContext;

    // event interface
    DataSaverEvent mEventCallback;
    FileOutputStream outFile;

    // current file name.
    String fileName;

    int mRecords = 50;
    int mRecordsCount = 0;

    boolean isRecording = false;

    public MeasurementsMatchDataSaver(DataSaverEvent cb) {
        mRecordsCount = 0;
        mRecords = 50;
        mEventCallback = cb;
    }

    public MeasurementsMatchDataSaver(DataSaverEvent cb, Context ctx) {
        this(cb);
        mContext = ctx;
    }

    /**
     * Any earlier content of name.csv is replaced by the header, because the writer opens without
     * append. Write failures are only printed, and recording still starts.
     */
    public void startRecording(String name) {
        isRecording = true;
        fileName = name + ".csv";
        Log.d(TAG, String.format("FileName:%s", fileName));
        try {
            File file = getPublicStorageDir(fileName);
            Log.d(TAG, String.format("FilePath:%s", file.getAbsolutePath()));
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write("Name,Distance Error, Distance[%]" + "\n");
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mEventCallback != null)
            mEventCallback.onStartRecording();
    }

    public void stopRecording() {
        isRecording = false;
        if (mEventCallback != null)
            mEventCallback.onStopRecording();
    }

    public void sendFileScanBroadcast(String name) {
        File file = getPublicStorageDir(name + ".csv");
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Calls made while not recording are ignored. Example: ("Milk", 0.5f, 12.25f) appends
     * "Milk,0.5000,12.2500".
     */
    public void AddEntry(String name, float err, float perc) {
        if (isRecording) {
            try {
                File file = getPublicStorageDir(fileName);
                // Fixed locale keeps decimal commas from splitting CSV columns
                String s = String.format("%s,", name) + String.format(Locale.US, "%.4f,", err)
                        + String.format(Locale.US, "%.4f", perc);
                // Append mode keeps the header and earlier rows.
                FileWriter fw = new FileWriter(file.getAbsoluteFile(), true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(s + "\n");
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    private String getFileName() {
        Date currentTime = Calendar.getInstance().getTime();
        // In this pattern kk is the hour of day counted 1 to 24.
        String time = new SimpleDateFormat("yyMMdd_kkmmss").format(currentTime);
        return String.format("XwingData_%s.csv", time);
    }

    /**
     * Makes sure the Results folder and an empty file exist, then returns the file either way;
     * creation errors are only printed, so callers may get a path that does not exist.
     */
    public File getPublicStorageDir(String filename) {
        // Results file inside the public downloads directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "MIRS_DB_Measurements/Results/" + filename);
        File folder = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "MIRS_DB_Measurements/Results");
        if (!file.exists()) {
            try {
                if (!folder.exists())
                    folder.mkdirs();

                if (file.createNewFile()) {
                    Log.d(TAG, "New File Created");
                } else {
                    Log.d(TAG, "File Already Exists");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
