/*
 * Locates material spectra in two places, the app's raw resources and .ard CSV files in a MIRS_DB
 * folder under public Downloads, and lists, reads, writes and deletes them through one shared
 * instance. Raw resource names are shown in title case with spaces and mapped back to lower-case
 * underscore identifiers when read, so both sources answer to the same display name. Reads of
 * either source expect one CSV layout, the same one saveData writes. setContext must be called
 * before reading raw data or saving, since both use the stored context.
 */
package com.telbevex.admirego.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.telbevex.admirego.R;
import com.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class DatabaseReader {
    /**
     * File extension, without the dot, for material files; the list filter and every path builder
     * append it.
     */
    private static final String DBExtension = "ard";
    // Application Context
    private Context mContext;

    // Singleton Instance
    private static DatabaseReader instance = null;
    private static final String TAG = "Materials Reader";

    /**
     * Lazily creates one shared instance; its context stays unset until setContext is called.
     */
    public static DatabaseReader getInstance() {
        if (null == instance) {
            instance = new DatabaseReader();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private File getDatabaseDirectory() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + "MIRS_DB";
        return new File(path);
    }

    /**
     * Merges display names of raw resources with names of .ard files in the folder, a file's name
     * being the text before its first dot, so "olive.v2.ard" is listed as "olive". The combined
     * list is sorted ignoring case only after a successful folder listing; when the folder is
     * missing or cannot be listed, the raw names come back unsorted, or null if there are none.
     */
    public ArrayList<String> getListOfMaterials() {
        ArrayList<String> data = listRaw();
        File directory = getDatabaseDirectory();
        if (!directory.exists())
            return data.size() != 0 ? data : null;
        File[] files = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The extension is the text after the last dot. A name with no dot is skipped.
                String ext = filename.substring(filename.lastIndexOf('.') + 1);
                return filename.indexOf('.') >= 0 && ext.equals(DBExtension);
            }
        });
        if (files == null) {
            return data.size() != 0 ? data : null;
        }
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
     * Reflects over the generated raw resource class, so every raw resource counts as a material;
     * "olive_oil" becomes "Olive Oil".
     */
    private ArrayList<String> listRaw() {
        Field[] fields = R.raw.class.getFields();
        ArrayList<String> data = new ArrayList<>(fields.length);

        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            data.add(toTitleCase(name.replaceAll("_", " ")));
        }
        return data;
    }

    private String toTitleCase(String str) {
        StringBuilder sb = new StringBuilder();
        char[] ch = str.toCharArray();

        // Starts true so the first character is capitalised; each space character sets it again,
        // and only the next non-space character is changed.
        boolean isSpace = true;
        for (char aCh : ch) {

            if (Character.isSpaceChar(aCh)) {
                isSpace = true;
            } else if (isSpace) {
                aCh = Character.toTitleCase(aCh);
                isSpace = false;
            }

            sb.append(aCh);
        }

        return sb.toString();
    }

    /**
     * Compares against title-cased display names, so "olive oil" is not found while "Olive Oil"
     * is.
     */
    public boolean isExistsInDefaultDatabase(String material) {
        return listRaw().contains(material);
    }

    private ArrayList<Float> getDataRaw(String material) {
        ArrayList<Float> data = new ArrayList<>();
        // Reverses the display form: "Olive Oil" becomes "olive_oil", the resource identifier;
        // getIdentifier returns 0 when no such raw resource exists, which leaves the list empty.
        String transName = material.replaceAll(" ", "_").toLowerCase();
        int rawId = mContext.getResources().getIdentifier(transName, "raw", mContext.getPackageName());
        if (rawId != 0) {
            try (InputStream is = mContext.getResources().openRawResource(rawId)) {
                CSVReader reader = new CSVReader(new InputStreamReader(is));
                // Far below zero so no row is kept until a line starting with "Measurements"
                // resets it to 0; the header after it is row 1, and rows 2 to 302 fill positions 0
                // to 300 from the second column, at most 301 values.
                int index = -10000;
                while (true) {
                    String[] nextLine = reader.readNext();
                    if (nextLine == null) {
                        break;
                    }
                    if (nextLine[0].startsWith("Measurements")) {
                        index = 0;
                    }
                    if (index >= 2 && index < 303)
                        data.add(index - 2, Float.parseFloat(nextLine[1]));

                    index++;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return data;
    }

    /**
     * A raw resource with this name takes precedence: the file is read only when the raw lookup
     * yields no values, and an empty list comes back when neither source has data.
     */
    public ArrayList<Float> getData(String material) {
        File directory = getDatabaseDirectory();
        File file = new File(directory.getAbsolutePath() + "/" + material + "." + DBExtension);

        ArrayList<Float> data = getDataRaw(material);
        if (data.size() > 0)
            return data;

        if (!file.exists())
            return data;

        // Same row window as getDataRaw, appending into the list that came back empty from it.
        try (CSVReader reader = new CSVReader(new FileReader(file.getAbsolutePath()))) {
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

    /**
     * Creates the folder and file when needed, then overwrites the file with the layout getData
     * reads.
     */
    public void saveData(String material, ArrayList<Float> data) {

        File directory = getDatabaseDirectory();
        File file = new File(directory.getAbsolutePath() + "/" + material + "." + DBExtension);
        if (!directory.exists())
            directory.mkdirs();

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);

            // The marker and header become rows 0 and 1 in the readers, so values start at row 2.
            bw.write("Measurements:\nWavelength, Data" + "\n");
            // Wavelength comes from position: value 0 of 0.5 is written as "1350, 0.50", and value
            // 5 gets wavelength 1355.
            for (int i = 0; i < data.size(); ++i) {
                // Fixed locale keeps the decimal point parseable by getData
                bw.write(String.format(Locale.US, "%d, %.2f", 1350 + i, data.get(i)) + "\n");
            }
            bw.close();
            // Asks the media scanner to index the written file; this needs the context set.
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only the .ard file in the folder is touched; the result reports whether that file existed,
     * and raw resources are never removed.
     */
    public boolean deleteData(String material) {
        File directory = getDatabaseDirectory();
        File file = new File(directory.getAbsolutePath() + "/" + material + "." + DBExtension);
        if (file.exists()) {
            file.delete();
            return true;
        }
        return false;
    }
}
