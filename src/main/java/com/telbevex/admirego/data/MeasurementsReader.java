/*
 * Lists and reads measured spectra saved as .ard CSV files in Downloads/MIRS_DB_Measurements
 * through one shared instance. Unlike the material reader it has no raw resources and needs no
 * Context. getListOfMaterials gives the names that getData accepts, and getData returns up to 301
 * values parsed from the same Measurements layout.
 */
package com.telbevex.admirego.data;

import android.os.Environment;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MeasurementsReader {
    private static final String DBExtension = "ard";
    // Singleton Instance
    private static MeasurementsReader instance = null;
    private static final String TAG = "Measurements Reader";

    public static MeasurementsReader getInstance() {
        if (null == instance) {
            instance = new MeasurementsReader();
        }
        return instance;
    }

    private File getDatabaseDirectory() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + "MIRS_DB_Measurements";
        return new File(path);
    }

    /**
     * Returns null when the folder is missing or cannot be listed, and an empty list when it holds
     * no .ard files; names are the text before the first dot, sorted ignoring case.
     */
    public ArrayList<String> getListOfMaterials() {
        File directory = getDatabaseDirectory();
        if (!directory.exists())
            return null;
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                String ext = filename.substring(filename.lastIndexOf('.') + 1);
                return filename.indexOf('.') >= 0 && ext.equals(DBExtension);
            }
        });
        if (files == null)
            return null;
        ArrayList<String> data = new ArrayList<String>(files.length);
        for (int i = 0; i < files.length; i++) {
            String filename = files[i].getName();
            data.add(filename.substring(0, filename.indexOf('.')));
        }
        Collections.sort(data, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        return data;
    }

    /**
     * An absent file gives an empty list rather than null.
     */
    public ArrayList<Float> getData(String material) {
        File directory = getDatabaseDirectory();
        File file = new File(directory.getAbsolutePath() + "/" + material + "." + DBExtension);
        ArrayList<Float> data = new ArrayList<Float>();
        if (!file.exists()) {
            return data;
        }

        try (CSVReader reader = new CSVReader(new FileReader(file.getAbsolutePath()))) {
            // Starts far below zero so rows before a "Measurements" line are skipped; after it the
            // header is row 1, and rows 2 to 302 become values 0 to 300.
            int index = -10000;
            while (true) {
                String[] line = reader.readNext();
                if (line == null) {
                    break;
                }

                if (line[0].startsWith("Measurements")) {
                    index = 0;
                }

                if (index >= 2 && index < 303)
                    data.add(index - 2, Float.parseFloat(line[1]));

                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
