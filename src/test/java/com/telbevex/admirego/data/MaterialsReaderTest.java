/*
 * Tests MaterialsReader, the singleton that lists and reads reference spectra from bundled .ard
 * assets, shown under title-cased names, and from saved .ard files in MIRS_DB/Materials under the
 * public Downloads directory. Before every test, freshReader empties that folder;
 * MatchingAlgorithmsTest reuses freshReader for the same purpose. The tests cover the .ard text
 * layout, where data rows begin on the second line after Measurements:, the rules for listing and
 * sorting names, saved files hiding assets of the same name, and which materials can be deleted or
 * renamed.
 */
package com.telbevex.admirego.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialsReaderTest {

    private MaterialsReader reader;

    /** Where MaterialsReader keeps saved (custom) materials. */
    static File storedDir() {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Files placed here by writeStored are read as saved materials, as the long.ard test
        // shows, so this path must stay in step with the reader's.
        return new File(new File(downloads, "MIRS_DB"), "Materials");
    }

    /** Gives the reader the application context and an empty folder of saved materials. */
    static MaterialsReader freshReader() {
        // getInstance hands back a shared instance, so the context is set again and the folder
        // cleared each time; leftovers from an earlier test would otherwise show up in listings.
        MaterialsReader reader = MaterialsReader.getInstance();
        reader.setContext(RuntimeEnvironment.getApplication());
        File[] files = storedDir().listFiles();
        // listFiles returns null when the folder does not exist yet, such as before anything was
        // saved; only files directly inside the folder are deleted.
        if (files != null) for (File f : files) f.delete();
        return reader;
    }

    private static void writeStored(String fileName, String content) throws IOException {
        // mkdirs first, because the folder may not exist after cleanup; the content is written
        // raw, bypassing saveMaterialData, to test how the reader handles files it did not write.
        storedDir().mkdirs();
        Files.write(new File(storedDir(), fileName).toPath(), content.getBytes(StandardCharsets.US_ASCII));
    }

    @Before
    public void setUp() {
        reader = freshReader();
    }

    @Test
    public void assetFileNamesAreShownInTitleCaseAndReadByThatName() {
        assertTrue(reader.getListOfMaterials().contains("White Paper"));   // white_paper.ard
        assertTrue(reader.isExistsInDefaultDatabase("White Paper"));
        // Lookup is case-sensitive: the lowercase form does not name the asset.
        assertFalse(reader.isExistsInDefaultDatabase("white paper"));

        ArrayList<Float> data = reader.getMaterialData("White Paper");
        // 301 values cover wavelength rows 1350 to 1650 inclusive.
        assertEquals(301, data.size());
        assertEquals(253.18f, data.get(0), 1e-4f);      // row 1350
        assertEquals(190.00f, data.get(300), 1e-4f);    // row 1650
    }

    @Test
    public void savedMaterialIsWrittenAsArdRowsAndReadBack() throws IOException {
        reader.saveMaterialData("My Sample", Arrays.asList(1.5f, 2.25f, 0.333f));

        List<String> lines = Files.readAllLines(new File(storedDir(), "My Sample.ard").toPath());
        // Saving writes two header lines, then one row per value with wavelengths counting up from
        // 1350 and values at two decimals, so 0.333 is stored as 0.33 and read back as 0.33.
        assertEquals(Arrays.asList("Measurements:", "Wavelength, Data",
                "1350, 1.50", "1351, 2.25", "1352, 0.33"), lines);
        assertTrue(reader.getListOfMaterials().contains("My Sample"));
        assertEquals(Arrays.asList(1.5f, 2.25f, 0.33f), reader.getMaterialData("My Sample"));
    }

    @Test
    public void rowsAreReadFromTheSecondRowAfterMeasurementsAndAtMost301() throws IOException {
        // Lines before Measurements: are skipped, and the line right after it is the column
        // heading, not data.
        StringBuilder sb = new StringBuilder("Device,X\n1000,99\nMeasurements:\nWavelength,Data\n");
        // Writes 305 data rows with values 0.5 to 304.5; only the first 301 are read, ending at
        // 300.5.
        for (int i = 0; i < 305; i++) sb.append(1350 + i).append(',').append(i).append(".5\n");
        writeStored("long.ard", sb.toString());

        // The name without an extension finds long.ard in the saved folder.
        ArrayList<Float> data = reader.getMaterialData("long");

        assertEquals(301, data.size());
        assertEquals(0.5f, data.get(0), 0f);
        assertEquals(300.5f, data.get(300), 0f);
    }

    @Test
    public void savedNamesAreCutAtTheFirstDotAndSortedIgnoringCase() throws IOException {
        // notes.txt must not be listed, and cherry.v2.ard is expected as cherry because the name
        // is cut at the first dot.
        for (String name : new String[]{"Banana.ard", "cherry.v2.ard", "apple.ard", "notes.txt"}) {
            writeStored(name, "Measurements:\nWavelength, Data\n1350, 1.00\n");
        }

        List<String> names = reader.getListOfMaterials();
        List<String> ours = new ArrayList<>(names);
        // retainAll drops the asset names but keeps the reader's order; a listed notes or
        // cherry.v2 would break the expected list.
        ours.retainAll(Arrays.asList("apple", "Banana", "cherry", "cherry.v2", "notes"));

        // Ignoring case puts apple before Banana; a plain String sort would put Banana first.
        assertEquals(Arrays.asList("apple", "Banana", "cherry"), ours);
    }

    @Test
    public void aSavedFileEndingInArdWithoutTheDotIsNotListed() throws IOException {
        // The name ends in the letters ard with no dot before them, so it must not be listed.
        writeStored("clipboard", "Measurements:\nWavelength, Data\n1350, 1.00\n");
        writeStored("apple.ard", "Measurements:\nWavelength, Data\n1350, 1.00\n");

        List<String> names = reader.getListOfMaterials();

        assertTrue(names.contains("apple"));
        assertFalse(names.contains("clipboard"));
    }

    @Test
    public void savedMaterialHidesTheAssetOfTheSameNameUntilDeleted() {
        reader.saveMaterialData("Cotton", Arrays.asList(1f, 2f, 3f));

        // A count of 1 shows that the saved entry and the asset of the same name appear only once
        // in the listing.
        assertEquals(1, Collections.frequency(reader.getListOfMaterials(), "Cotton"));
        // Reading by that name returns the saved data, not the asset's.
        assertEquals(Arrays.asList(1f, 2f, 3f), reader.getMaterialData("Cotton"));

        // true reports that the saved file was removed.
        assertTrue(reader.deleteMaterial("Cotton"));
        assertEquals(378.50f, reader.getMaterialData("Cotton").get(0), 1e-4f);   // the asset again
        assertFalse(reader.deleteMaterial("Cotton"));                            // assets stay
    }

    @Test
    public void onlySavedMaterialsCanBeRenamed() {
        reader.saveMaterialData("Old", Arrays.asList(1f, 2f));

        assertTrue(reader.renameMaterial("Old", "New"));
        List<String> names = reader.getListOfMaterials();
        assertTrue(names.contains("New"));
        assertFalse(names.contains("Old"));
        assertEquals(Arrays.asList(1f, 2f), reader.getMaterialData("New"));

        // Renaming an asset is refused and returns false.
        assertFalse(reader.renameMaterial("White Paper", "Paper"));
    }
}
