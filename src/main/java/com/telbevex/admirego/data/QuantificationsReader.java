/*
 * Reads quantification models bundled in the app assets under Quantifications. It lists their
 * names and parses a named .pls file as JSON into a Quantification with Gson. The shared instance
 * needs setContext before either call.
 */
package com.telbevex.admirego.data;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class QuantificationsReader
{
    private static QuantificationsReader instance = null;

    private Context mContext;

    public static QuantificationsReader getInstance()
    {
        if (instance == null)
        {
            instance = new QuantificationsReader();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private QuantificationsReader()
    {
    }


    private static final String FILE_PATH = "Quantifications";
    private static final String FILE_EXTENSION = "pls";


    public ArrayList<String> getListOfAlgorithms()
    {
        ArrayList<String> algorithms = new ArrayList<>(10);

        try
        {
            // Читаем файлы из Assets
            String[] filesList = mContext.getAssets().list(FILE_PATH);
            if (filesList != null)
            {
                for (String file : filesList) {
                    // The name is the asset file name up to its first dot, with no case or
                    // underscore changes, so it can be passed straight to getAlgorithmData.
                    algorithms.add(file.substring(0, file.indexOf('.')));
                }
            }
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        return algorithms;
    }

    public Quantification getAlgorithmData(String algorithmName)
    {
        // The stream is closed by try-with-resources. A missing asset or a read error yields null,
        // so callers must check for it.
        try (InputStream ims = mContext.getAssets().open(String.format("%s/%s.%s", FILE_PATH, algorithmName, FILE_EXTENSION)))
        {
            InputStreamReader jsonReader = new InputStreamReader(ims);

            return new Gson().fromJson(jsonReader, Quantification.class);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }


}
