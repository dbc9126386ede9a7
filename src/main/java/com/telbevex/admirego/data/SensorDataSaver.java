/*
 * Records spectral sensor readings as rows of a CSV file in a TerraNode folder under the public
 * Downloads directory. startRecording makes a file named from the current time, writes the header
 * row, resets the row counter and sets the recording flag. Each AddEntry call then appends one row
 * while the flag is set, and calls stopRecording itself once the requested row count is reached.
 * stopRecording clears the flag, asks the media scanner to index the file and notifies the
 * DataSaverEvent callback. The file is opened and closed for every write, so no stream is held
 * between calls. stopRecording uses mContext, so it needs the two-argument constructor.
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

public class SensorDataSaver {

    private final static String TAG = SensorDataSaver.class.getSimpleName();
    /**
     * Name of the current CSV file, set by startRecording and used by AddEntry and stopRecording
     * to reach the same file.
     */
    String fileName;
    FileOutputStream outFile;

    /**
     * Row limit for the current recording; startRecording turns -1 into Integer.MAX_VALUE, so the
     * recording runs until stopRecording is called.
     */
    int mRecords;
    /**
     * Rows handled so far; it is also written as the Index column, so the first data row has index
     * 0.
     */
    int mRecordsCount;
    boolean isRecording;
    /**
     * May be null; both notifications check it before calling.
     */
    DataSaverEvent mEventCallback;
    Context mContext;

    /**
     * Told after a recording starts and after it stops, whether the stop came from the caller or
     * from reaching the row limit.
     */
    public interface DataSaverEvent {
        public void onStartRecording();
        public void onStopRecording();
    }
    /**
     * Starts idle with a default limit of 50 rows and no context.
     */
    public SensorDataSaver(DataSaverEvent eventCallback) {
        mRecords = 50;
        isRecording = false;
        mRecordsCount = 0;
        mRecords = 50;
        mEventCallback = eventCallback;
    }
    /**
     * The context is what stopRecording uses to send the media scanner broadcast.
     */
    public SensorDataSaver(DataSaverEvent eventCallback, Context context) {
        this(eventCallback);
        this.mContext = context;
    }

    /**
     * Example: records = 100 stops after the 100th AddEntry row. The flag is set before the header
     * is written, so recording starts and onStartRecording fires even if the write throws.
     */
    public void startRecording(int records) {
        Date todayDate = Calendar.getInstance().getTime();
        mRecords = (records==-1)?(Integer.MAX_VALUE):records;
        mRecordsCount = 0;
        isRecording = true;
        // The name carries the time to the second, and FileWriter below opens without append, so a
        // file of the same name has its contents replaced by the header.
        fileName = getFileName();
        Log.d(TAG, String.format("FileName:%s",fileName));
        try {
            File filePath = getPublicStorageDir(fileName);
            Log.d(TAG, String.format("FilePath:%s", filePath.getAbsolutePath()));
            FileWriter fw = new FileWriter(filePath.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            // The header has 29 columns; data rows line up with it only when each data array holds
            // nine values, since csvSpectralData adds the clear value as the tenth.
            String line = "Index" + "," +
                    "Date" + "," +
                    "Time" + "," +
                    "Milli_Seconds" + "," +
                    "Amb_IntTime" + "," +
                    "Amb_Gain" + "," +
                    "F1" + "," +
                    "F2" + "," +
                    "F3" + "," +
                    "F4" + "," +
                    "F5" + "," +
                    "F6" + "," +
                    "F7" + "," +
                    "F8" + "," +
                    "NIR" + "," +
                    "CLEAR" + "," +
                    "Rfl_IntTime" + "," +
                    "Rfl_Gain" + "," +
                    "Rfl_Led_Intensity" + "," +
                    "F1" + "," +
                    "F2" + "," +
                    "F3" + "," +
                    "F4" + "," +
                    "F5" + "," +
                    "F6" + "," +
                    "F7" + "," +
                    "F8" + "," +
                    "NIR" + "," +
                    "CLEAR";

            bw.write(line + "\n");
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mEventCallback != null)
            mEventCallback.onStartRecording();
    }

    /**
     * Uses fileName from the last startRecording and does not check whether a recording was
     * active.
     */
    public void stopRecording() {
        isRecording = false;
        File path = getPublicStorageDir(fileName);
        // Asks the media scanner to index the finished file so it becomes visible through the
        // media store.
        this.mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
        if(mEventCallback != null)
            mEventCallback.onStopRecording();
    }

    /**
     * Does nothing unless recording. Each row is the index, date, time and milliseconds, the
     * ambient settings, the ambient channels with their clear value, then the reflectance settings
     * and channels with their clear value, appended to the file.
     */
    public void AddEntry(SpectralSensorConfig activeSensorConfig , int[] ambientData, int[] reflectanceData, SensorData sensorData) {
        if(isRecording) {
            // Date.getDate gives the day of the month, so DT logs only that.
            Log.d(TAG, String.format("Index:%d, DT:%d", mRecordsCount, Calendar.getInstance().getTime().getDate()));
            try {
                File filePath = getPublicStorageDir(fileName);
                String line = String.format("%d,", mRecordsCount) +
                        String.format("%s,", csvDateTimeMillis(",")) +
                        String.format("%s,", activeSensorConfig.toStringAmbiance(",")) +
                        String.format("%s,",csvSpectralData(ambientData, sensorData.getAmbClearData(),","))+
                        String.format("%s,",activeSensorConfig.toStringReflectance(",")) +
                        String.format("%s", csvSpectralData(reflectanceData, sensorData.getReflClearData(),","));
                FileWriter fw = new FileWriter(filePath.getAbsoluteFile(), true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(line + "\n");
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The counter advances even when the write threw, so a failed row still counts toward
            // the limit and leaves a gap in Index.
            mRecordsCount++;
            // Example: with a limit of 3, the third call raises the count to 3 and stops, so rows
            // 0, 1 and 2 are written.
            if(mRecordsCount >= mRecords) {
                stopRecording();
            }
        }
    }

    /**
     * Example: data {1,2,3}, clear 9 and delimiter "," give "1,2,3,9"; an empty array gives just
     * "9".
     */
    private String csvSpectralData(int[] data, int clearValue, String delim) {
        String temp = "";
        for(int i=0; i<data.length; i++)
            temp+= String.format("%d%s",data[i], delim);
        temp+= String.format("%d",clearValue);
        return temp;
    }

    /**
     * All three fields come from one Date so they agree; kk writes hours 1 to 24, so midnight
     * appears as 24, and SSS pads milliseconds to three digits.
     */
    private String csvDateTimeMillis(String delim) {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yy/MM/dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("kk:mm:ss");
        SimpleDateFormat sdf3 = new SimpleDateFormat("SSS");
        return String.format("%s%s%s%s%s",sdf1.format(date), delim, sdf2.format(date), delim, sdf3.format(date));
    }

    public boolean isRecording() {
        return isRecording;
    }
    private String getFileName() {
        Date date = Calendar.getInstance().getTime();
        // Uses the same kk hour pattern, so names carry hours 01 to 24.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_kkmmss");
        return String.format("XwingData_%s.csv", sdf.format(date));
    }
    /**
     * Returns the file, not the folder, creating the folder and an empty file when absent. It runs
     * on every write, so a file removed mid-recording comes back empty, without a header. Creation
     * errors are only printed and the File is still returned.
     */
    public File getPublicStorageDir(String fileName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TerraNode/" + fileName);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TerraNode");
        // Create the file, and its directory first, if it doesn't exist yet.
        if (!file.exists()) {
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // False here means the file appeared between the exists check and this call.
                if(file.createNewFile()) {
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
