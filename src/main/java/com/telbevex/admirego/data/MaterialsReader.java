/*
 * Keeps a library of reference spectra as CSV-like .ard files in two places: a writable folder
 * under the public Downloads directory and a read-only set bundled in the app assets. Listing
 * merges both, with a user file hiding a bundled one of the same display name, and reads try the
 * user file first and fall back to the asset. Save, rename and delete touch only the user folder,
 * so a bundled material can't be removed and shows again once a same-named user file is deleted.
 * The shared Context must be set through setContext before any asset access or save.
 */
package com.telbevex.admirego.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MaterialsReader
{
    private static MaterialsReader instance = null;

    /**
     * Used for asset access and the media scanner broadcast; null until setContext is called.
     */
    private Context mContext;

    public static MaterialsReader getInstance()
    {
        if (instance == null)
        {
            instance = new MaterialsReader();
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private MaterialsReader()
    {
    }


    /**
     * The same folder name is used under Downloads/MIRS_DB and inside the assets, so both sources
     * share one layout.
     */
    private static final String FILE_PATH = "Materials";
    private static final String FILE_EXTENSION = "ard";

    /**
     * Resolves Downloads/MIRS_DB/Materials and creates missing folders. Returns null only when the
     * folder is absent and mkdirs fails; callers then treat the user database as unavailable.
     */
    private File getDatabaseDirectory() {

        // Находим путь к DownloadFolder
        File dirDownload = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Папка для БД
        File mainFolder = new File(dirDownload, "MIRS_DB");
        // Папка с файлами сравнения
        File readingDir = new File(mainFolder, FILE_PATH);

        if (!readingDir.exists())
        {
            if (!readingDir.mkdirs())
            {
                return null;
            }
        }

        return readingDir;
    }

    /**
     * User names come first, then bundled names not already present, and the result is sorted
     * ignoring case. The contains check is case-sensitive, so a user 'steel' and a bundled 'Steel'
     * both appear.
     */
    public ArrayList<String> getListOfMaterials()
    {
        ArrayList<String> materials = new ArrayList<>();

        File readingDir = getDatabaseDirectory();

        if (readingDir != null) {
            // Читаем файлы из БД
            File[] filesList = readingDir.listFiles((dir, name) -> name.endsWith("." + FILE_EXTENSION));
            if (filesList != null) {
                for (File file : filesList) {
                    String fileName = file.getName();
                    // The display name is the file name up to its first dot, e.g. 'Copper.ard'
                    // gives 'Copper'. The filter guarantees that a dot is present.
                    materials.add(fileName.substring(0, fileName.indexOf('.')));
                }
            }
        }

        // Читаем файлы из Assets
        ArrayList<String> defaultMaterials = getListOfMaterialsDefault();

        for (String material : defaultMaterials)
        {
            if (!materials.contains(material))
            {
                materials.add(material);
            }
        }

        Collections.sort(materials, String::compareToIgnoreCase);

        return materials;
    }

    /**
     * Asset names become display names: underscores turn into spaces, each word is title-cased and
     * the extension is cut, so 'stainless_steel.ard' becomes 'Stainless Steel'. An IOException
     * from list() leaves the result empty.
     */
    private ArrayList<String> getListOfMaterialsDefault()
    {
        ArrayList<String> materials = new ArrayList<String>();

        try
        {
            // Читаем файлы из Assets
            String[] filesList = mContext.getAssets().list(FILE_PATH);
            if (filesList != null)
            {
                for (String file : filesList) {
                    file = file.replaceAll("_", " ");
                    file = toTitleCase(file);
                    materials.add(file.substring(0, file.indexOf('.')));
                }
            }
        }

        catch (IOException e)
        {
            e.printStackTrace();
        }

        return materials;
    }



    /**
     * Title-cases the first character of each run of non-space characters and leaves the rest as
     * they are, e.g. 'dry wood' becomes 'Dry Wood' and 'PVC' stays 'PVC'.
     */
    private String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder();
        boolean nextTitleCase = true;

        for (char c : input.toCharArray()) {
            if (Character.isSpaceChar(c)) {
                nextTitleCase = true;
            } else if (nextTitleCase) {
                c = Character.toTitleCase(c);
                nextTitleCase = false;
            }

            titleCase.append(c);
        }

        return titleCase.toString();
    }

    /**
     * Compares against the title-cased display names, so pass the name as shown in the list, e.g.
     * 'Stainless Steel', not the asset file name.
     */
    public boolean isExistsInDefaultDatabase(String materialName)
    {
        ArrayList<String> list = getListOfMaterialsDefault();
        return list.contains(materialName);
    }


    /// Чтение предустановленных данных по эталонам
    private ArrayList<Float> getMaterialDataDefault(String materialName)
    {
        ArrayList<Float> materialData = new ArrayList<Float>();

        try
        {
            // Reverses the display-name mapping to find the asset: 'Stainless Steel' becomes
            // 'stainless_steel'.
            materialName = materialName.replaceAll(" ", "_").toLowerCase();
            InputStream ims = mContext.getResources().getAssets().open(String.format("%s/%s.%s", FILE_PATH, materialName, FILE_EXTENSION));

            CSVReader reader = new CSVReader(new InputStreamReader(ims));
            String[] line;
            // Starts far below zero so no row before a 'Measurements' marker can count as data.
            // The marker row sets 0 and the header row after it is 1. Rows 2 to 302 give 301
            // values, each stored at index i-2, which always equals the current size, so every add
            // appends.
            int i = -10000;
            while ((line = reader.readNext()) != null)
            {
                // Ищем место, с которого начинаются данные
                if (line[0].startsWith("Measurements"))
                {
                    i = 0;
                }

                if (i >= 2 && i < 303)
                {
                    // The second column holds the value and the wavelength column is ignored;
                    // parseFloat trims the leading space written by saveMaterialData.
                    float val = Float.parseFloat(line[1]);
                    materialData.add(i - 2, val);
                }

                i++;
            }
            reader.close();
        }
        catch(IOException e)
        {
            // Failure is only logged, and the list holds the values read so far, which is empty if
            // the asset could not be opened.
            e.printStackTrace();
        }

        return materialData;
    }

    /// Чтение данных по эталонам
    public ArrayList<Float> getMaterialData(String materialName)
    {
        // A user file named exactly materialName.ard wins. If it is absent, the folder is
        // unavailable or reading throws IOException, the bundled asset is used instead, and if
        // that also fails the result is empty.
        File readingDir = getDatabaseDirectory();
        if (readingDir != null) {
            File fileToRead = new File(readingDir.getAbsolutePath(), String.format("%s.%s", materialName, FILE_EXTENSION));
            if (fileToRead.exists()) {
                try {
                    ArrayList<Float> materialData = new ArrayList<Float>();

                    CSVReader reader = new CSVReader(new FileReader(fileToRead.getAbsolutePath()));
                    String[] line;
                    // Uses the same marker-based parsing as the asset reader, so saved files must
                    // keep the 'Measurements' line followed by one header row.
                    int i = -10000;
                    while ((line = reader.readNext()) != null) {
                        // Ищем место, с которого начинаются данные
                        if (line[0].startsWith("Measurements")) {
                            i = 0;
                        }

                        if (i >= 2 && i < 303) {
                            float val = Float.parseFloat(line[1]);
                            materialData.add(i - 2, val);
                        }

                        i++;
                    }
                    reader.close();

                    return materialData;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return this.getMaterialDataDefault(materialName);
    }


    /// Сохранение данных по эталонам
    public void saveMaterialData(String materialName, List<Float> materialData)
    {
        // Returns silently when the folder is unavailable; an existing file with the same name is
        // overwritten.
        File readingDir = getDatabaseDirectory();
        if (readingDir == null)
            return;
        File fileToWrite = new File(readingDir.getAbsolutePath(), String.format("%s.%s", materialName, FILE_EXTENSION));

        // A failure here is only logged; FileWriter below creates the file anyway.
        if (!fileToWrite.exists())
        {
            try
            {
                fileToWrite.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            FileWriter fileWriter= new FileWriter(fileToWrite.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            // Writes the marker and header rows the readers look for, so the first value lands at
            // reader index 2.
            bufferedWriter.write("Measurements:\nWavelength, Data" + "\n");

            // The wavelength column is the index plus 1350, so 301 values span 1350 to 1650.
            // Values keep two decimals, so 0.456 is saved as 0.46.
            for (int i = 0; i < materialData.size(); i++)
            {
                // Decimal point must stay '.' so the CSV can be read back
                bufferedWriter.write(String.format(Locale.US, "%d, %.2f", i + 1350, materialData.get(i)) + "\n");
            }

            // Closing flushes the buffer, so the scanner is told about a complete file.
            bufferedWriter.close();

            // Запускаем сканнер, чтобы он добавил наш файл
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToWrite)));

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Renames only a user file. It returns false when the folder is unavailable, when only a
     * bundled material has that name, or when renameTo fails.
     */
    public boolean renameMaterial(String oldName, String newName)
    {
        File readingDir = getDatabaseDirectory();
        if (readingDir == null)
            return false;
        File fileToRead = new File(readingDir.getAbsolutePath(), String.format("%s.%s", oldName, FILE_EXTENSION));

        if (fileToRead.exists())
        {
            File fileRenamed = new File(readingDir.getAbsolutePath(), String.format("%s.%s", newName, FILE_EXTENSION));
            return fileToRead.renameTo(fileRenamed);
        }

        return false;
    }

    /**
     * Deletes only the user file. A bundled material with the same name then comes back through
     * listing and through the getMaterialData fallback.
     */
    public boolean deleteMaterial(String materialName)
    {
        File readingDir = getDatabaseDirectory();
        if (readingDir == null)
            return false;
        File fileToRead = new File(readingDir.getAbsolutePath(), String.format("%s.%s", materialName, FILE_EXTENSION));

        if (fileToRead.exists())
        {
            return fileToRead.delete();
        }

        return false;
    }


}
