/*
 * Loads calibration tables from app assets under quantalgo, each a semicolon-separated .pls file,
 * through one shared instance whose context must be set first. getListOfAlgorithms gives base
 * names, which getAlgorithmCoeff turns back into asset paths and parses column by column into
 * NutrientCoeff objects, one per nutrient.
 */
package com.telbevex.admirego.data;

import android.content.Context;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class NutrientCoeffReader {
    private static final String Extension = "pls";
    private static final String Path = "quantalgo";
    private static NutrientCoeffReader instance = null;
    private static final String TAG = "Nutrient Coefficient Reader";

    private Context mContext;

    public static NutrientCoeffReader getInstance() {
        if (null == instance) {
            instance = new NutrientCoeffReader();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Names are asset file names cut at the first dot; on a listing error the list is empty or
     * partial.
     */
    public ArrayList<String> getListOfAlgorithms() {
        ArrayList<String> files = new ArrayList<>(10);
        try {
            String[] filenames = mContext.getAssets().list(Path);
            for (String filename : filenames) {
                files.add(filename.substring(0, filename.indexOf('.')));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * Row 1 names the nutrients, one per column, and sets the result size; rows 2 to 5 give unit,
     * min, max and bias per column, and the next 301 rows give coefficient i for every column. For
     * a header "Protein;Fat" the result holds two objects. A missing asset or read error returns
     * whatever was built so far.
     */
    public ArrayList<NutrientCoeff> getAlgorithmCoeff(String alg) {
        ArrayList<NutrientCoeff> data = new ArrayList<>(5);
        try (InputStream is = mContext.getAssets().open(Path + "/" + alg + "." + Extension)) {
            CSVParser csvParser = new CSVParserBuilder()
                    .withSeparator(';')
                    .build();
            CSVReader reader = new CSVReaderBuilder(new InputStreamReader(is))
                    .withCSVParser(csvParser)
                    .build();

            String[] names = reader.readNext();
            for (String name : names) {
                NutrientCoeff nutrient = new NutrientCoeff();
                nutrient.name = name;
                // Sized to 301, the most spectrum values the readers keep, one coefficient per
                // value.
                nutrient.coeff = new float[301];
                data.add(nutrient);
            }

            String[] units = reader.readNext();
            for (int i = 0; i < units.length; ++i) {
                data.get(i).unit = units[i];
            }

            String[] mins = reader.readNext();
            for (int i = 0; i < mins.length; ++i) {
                data.get(i).min = Float.parseFloat(mins[i]);
            }

            String[] maxs = reader.readNext();
            for (int i = 0; i < maxs.length; ++i) {
                data.get(i).max = Float.parseFloat(maxs[i]);
            }

            String[] biases = reader.readNext();
            for (int i = 0; i < biases.length; ++i) {
                data.get(i).bias = Float.parseFloat(biases[i]);
            }

            // Row i fills coeff[i] of each nutrient, so columns must stay in header order.
            for (int i = 0; i < 301; ++i) {
                String[] coeffs = reader.readNext();
                for (int j = 0; j < coeffs.length; ++j) {
                    data.get(j).coeff[i] = Float.parseFloat(coeffs[j]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }
}
