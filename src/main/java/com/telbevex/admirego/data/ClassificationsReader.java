/*
 * Reads classification models packed in the app's assets under the Classifications folder.
 * getListOfAlgorithms gives the model names, and getAlgorithmData parses one named model into a
 * Classification with Gson. On IOException both print the stack trace and return an empty list or
 * null.
 */
package com.telbevex.admirego.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ClassificationsReader {

    final private static String FILE_PATH = "Classifications";
    final private static String FILE_EXTENSION = "lda";

    private Context mContext;
    /**
     * Created on the first call; the Context passed then is kept for every later call, and later
     * Contexts are ignored.
     */
    private static ClassificationsReader instance;

    public static ClassificationsReader getInstance(Context context) {
        if (instance == null) {
            instance = new ClassificationsReader(context);
        }
        return instance;
    }

    private ClassificationsReader(Context context) {
        mContext = context;
    }

    public ArrayList<String> getListOfAlgorithms() {
        ArrayList<String> list = new ArrayList<>();
        try {
            String[] filenames = mContext.getAssets().list(FILE_PATH);
            if (filenames != null) {
                for (String filename : filenames) {
                    // Cuts at the first dot, so "soil.v2.lda" is listed as "soil"; a name with no
                    // dot makes substring throw.
                    list.add(filename.substring(0, filename.indexOf('.')));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return list;
    }

    public Classification getAlgorithmData(String classificationName) {
        Classification algorithmData = null;
        // E.g. the name "soil" opens Classifications/soil.lda; closing the stream also ends the
        // reader built on it.
        try (InputStream inputStream = mContext.getAssets().open(String.format("%s/%s.%s", FILE_PATH, classificationName, FILE_EXTENSION))) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            // The reader uses the platform default charset; malformed JSON raises Gson's unchecked
            // exception, which the IOException catch does not handle.
            algorithmData = new Gson().fromJson(inputStreamReader, Classification.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return algorithmData;
    }
}
