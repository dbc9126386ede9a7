/*
 * Robolectric tests that run each measurement screen against a stub node, through the node list,
 * the measurement selection and the Start button. Each test calls open to start the app and reach
 * a screen, then measure to tap Start and let the node answer. texts flattens the visible
 * TextViews in layout order, so the assertions compare screen text as lists. Expected curves are
 * read from .ard files and compared after scaling each one to the range 0..1.
 */
package com.telbevex.admirego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import sensornode.AppHost;
import sensornode.SensorNode;

/**
 * Classify, the measurement graph, both quantifications and add material, run as a user does:
 * node list, measurement selection, Start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough for every result row to be laid out
public class MeasurementJobsTest {
    /**
     * Both paths are relative to the directory the tests run in.
     */
    private static final String SAMPLES = "stubs/node/samples/";
    private static final String MATERIALS = "src/main/assets/Materials/";
    private SensorNode node;
    private MainActivity activity;

    @Test
    public void classifyShowsBestMatchOrUnknown() throws IOException {
        open("default.ard", R.id.btn_classify);
        measure();
        List<String> sent = new ArrayList<>();
        // Converts each command to a string so indexOf can find it by its bytes.
        for (byte[] command : node.received) {
            sent.add(Arrays.toString(command));
        }
        // lamp power 13 2B 7D, PD average 14 26 00 00, then the trigger 07 00
        int lamp = sent.indexOf("[19, 43, 125]"), average = sent.indexOf("[20, 38, 0, 0]");
        // indexOf gives -1 for a missing command, which fails this chain. It passes only if all
        // three were sent, in this order; the full command list is the failure message.
        assertTrue(sent.toString(), 0 <= lamp && lamp < average && average < sent.indexOf("[7, 0]"));
        // The progress bar ends at 100 after a completed measurement.
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.measurement_progress)).getProgress());
        // Best match and its percent, with the time column removed.
        assertEquals(Arrays.asList("Polyethylene", "97.5"), topRowTexts());

        node.setSample(Paths.get(SAMPLES + "unknown.ard"));
        measure();
        // With no accepted match the row shows "UnKnown Material" and "--" instead of a percent.
        assertEquals(Arrays.asList("UnKnown Material", "--"), topRowTexts());
    }

    @Test
    public void graphShowsMeasurementAgainstChosenMatch() throws IOException {
        // Set before the screen opens, so classify reads 70 instead of the default.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_algorithm_acceptance_percent2", "70").commit();
        open("default.ard", R.id.btn_classify);
        measure();
        // Tapping the newest result row opens the graph screen for that measurement.
        topRow().performClick();
        AppHost.idle();

        GridView grid = activity.findViewById(R.id.measurement_match_grid);
        // Both matches above 70 are offered: Polyethylene at 97.5% and White Paper at 74.7%.
        assertEquals(Arrays.asList("Polyethylene", "97.5%", "White Paper", "74.7%"), texts(grid));
        View name = activity.findViewById(R.id.measurement_material_name);
        assertEquals(Collections.singletonList("Polyethylene"), texts(name));
        // Set 0 is the measured curve and set 1 is the chosen match's reference curve.
        List<ILineDataSet> sets = lines();
        assertCurve(SAMPLES + "default.ard", sets.get(0));
        assertCurve(MATERIALS + "polyethylene.ard", sets.get(1));

        // Picks the grid's second cell, White Paper.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.idle();
        assertEquals(Collections.singletonList("White Paper"), texts(name));
        // Reuses the list fetched before the tap, so it passes only if the chart's data-set list
        // is updated in place.
        assertCurve(MATERIALS + "white_paper.ard", sets.get(1));
    }

    @Test
    public void quantifyChocolateListsNutrientsAndOpensDriPage() throws IOException {
        open("chocolate.ard", R.id.btn_quantify_chocolate);
        measure();
        // indexOfSubList needs these fifteen texts next to each other and in this order on screen.
        assertTrue(Collections.indexOfSubList(texts(activity.findViewById(R.id.content_main)), Arrays.asList(
                "Fat", "30.8 g", "44.0%", "Carbohydrates", "54.4 g", "20.9%", "Sugar", "46.2 g", "51.4%",
                "Protein", "7.6 g", "15.2%", "Energy", "539.5 kcal", "27.0%")) >= 0);
        IPieDataSet pie = ((PieChart) activity.findViewById(R.id.pie_chart)).getData().getDataSet();
        List<String> slices = new ArrayList<>();
        for (int i = 0; i < pie.getEntryCount(); i++) {
            slices.add(String.format(Locale.US, "%s %.1f", pie.getEntryForIndex(i).getLabel(), pie.getEntryForIndex(i).getY()));
        }
        // Others is the remainder: 100 − 30.8 − 54.4 − 7.6 = 7.2.
        assertEquals(Arrays.asList("Fat 30.8", "Carbohydrates 54.4", "Protein 7.6", "Others 7.2"), slices);

        activity.findViewById(R.id.quantify_dri_website).performClick();
        AppHost.idle(); // ButterKnife blocks all clicks until the looper has run after one
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The link is opened as a VIEW intent with the URL from the string resource.
        assertEquals(activity.getString(R.string.dri_website_link), browse.getDataString());
    }

    @Test
    public void quantifyOilNamesOilsAndFattyAcids() throws IOException {
        open("olive_oil.ard", R.id.btn_quantify_oil);
        measure();
        // Olive oil names two oils; its shares 15.0 + 77.1 + 7.9 add up to 100.0.
        assertOil(Arrays.asList("Olive oil", "Rapeseed oil"), "15.0%", "77.1%", "7.9%");
        node.setSample(Paths.get(SAMPLES + "sunflower_oil.ard"));
        measure();
        // 10.6 + 21.2 + 68.2 = 100.0.
        assertOil(Collections.singletonList("Sunflower oil"), "10.6%", "21.2%", "68.2%");
        node.setSample(Paths.get(SAMPLES + "default.ard"));
        measure();
        // No shares are passed, so only the oil names are checked here.
        assertOil(Collections.singletonList("No match"));
    }

    @Test
    public void addMaterialSavesNewNameOnlyAndDatabaseListsIt() throws IOException {
        open("unknown.ard", R.id.btn_add_material);
        View save = activity.findViewById(R.id.add_material_save);
        // Save is disabled until a measurement exists.
        assertFalse(save.isEnabled());
        measure();
        assertCurve(SAMPLES + "unknown.ard", lines().get(0));

        // A built-in material's name is refused with the same toast the database detail screen
        // uses.
        saveAs("Polyethylene");
        assertEquals("Choose different name to save to custom database", ShadowToast.getTextOfLatestToast());
        saveAs("Mystery Resin");
        assertEquals("Data Saved to database", ShadowToast.getTextOfLatestToast());
        // Save is disabled again after a successful save.
        assertFalse(save.isEnabled());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "MIRS_DB/Materials/Mystery Resin.ard");
        // The saved file holds the same spectrum values as the measured sample.
        assertEquals(readArd(SAMPLES + "unknown.ard"), readArd(saved.getPath()));

        activity.showDatabaseListFragment(); // what the drawer's Database item calls
        AppHost.idle();
        assertTrue(texts(activity.findViewById(R.id.content_main)).contains("Mystery Resin"));
    }

    @Test
    public void nodeErrorsAreShownAndMeasuringGoesOn() throws IOException {
        open("default.ard", R.id.btn_classify);
        RecyclerView rows = activity.findViewById(R.id.measurements_list);
        // Row count before any measurement, so only rows added later are counted.
        int before = rows.getAdapter().getItemCount();
        // A non-zero status makes the node report an error for the next measurement.
        node.measurementStatus = 4;
        measure();
        assertEquals("Measurement Error (Try again)", progressText());

        node.measurementStatus = 0;
        // The node stops answering, so the screen stays in its measuring state.
        node.silent = true;
        measure();
        assertEquals("Measuring Material..", progressText());
        // Advances the clock by 13 s, past the point where the screen gives up and shows
        // "Timeout".
        AppHost.idleFor(Duration.ofSeconds(13));
        assertEquals("Timeout", progressText());

        node.silent = false;
        // Sets a warning on the next measurement, which is shown in a dialog while the measurement
        // still completes.
        node.measurementWarning = 0x40;
        measure();
        assertEquals("Unreliable measurement: saturated",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Measurement complete", progressText());
        // Of the three measurements, only the warned one adds a row; the error and the timeout add
        // none.
        assertEquals(before + 1, rows.getAdapter().getItemCount());
    }

    /** Starts the app with one node measuring the sample, taps the node, then the screen's button. */
    private void open(String sample, int button) throws IOException {
        node = new SensorNode("Node 1", "C0:FF:EE:00:00:01", -50, Paths.get(SAMPLES + sample));
        activity = AppHost.start(node).get();
        ((ListView) activity.findViewById(R.id.search_nodes_listview)).performItemClick(null, 0, 0);
        AppHost.idle();
        activity.findViewById(button).performClick();
        AppHost.idle();
    }

    /** Taps Start, which must be enabled, and lets the node answer. */
    private void measure() {
        View start = activity.findViewById(R.id.measurement_start_stop);
        assertTrue(start.isEnabled());
        start.performClick();
        AppHost.idle();
    }

    private void saveAs(String name) {
        activity.findViewById(R.id.add_material_save).performClick();
        AppHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private List<ILineDataSet> lines() {
        return ((LineChart) activity.findViewById(R.id.line_chart)).getData().getDataSets();
    }

    private View topRow() {
        // Adapter position 0 holds the newest result.
        return ((RecyclerView) activity.findViewById(R.id.measurements_list)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Name and percent of the newest classify row (without its time). */
    private List<String> topRowTexts() {
        List<String> row = texts(topRow());
        // Index 1 is the row's time, removed because it changes from run to run.
        row.remove(1);
        return row;
    }

    private String progressText() {
        return texts(activity.findViewById(R.id.measurement_progress_text)).get(0);
    }

    /** Oil names between the two headers, then each fatty acid and its share. */
    private void assertOil(List<String> oils, String... shares) {
        List<String> screen = texts(activity.findViewById(R.id.content_main));
        // The oil names are the texts strictly between the two headers; if either header is
        // missing, indexOf gives -1 and subList throws.
        assertEquals(oils, screen.subList(screen.indexOf("Oil type") + 1, screen.indexOf("Fatty acid composition")));
        if (shares.length > 0) {
            // The three shares must appear in this order, each right after its label.
            assertTrue(Collections.indexOfSubList(screen, Arrays.asList("Saturated", shares[0],
                    "Monounsaturated", shares[1], "Polyunsaturated", shares[2])) >= 0);
        }
    }

    /** The chart set holds the .ard spectrum at x = 1350.., scaled to 0..1 (the default setting). */
    private static void assertCurve(String ard, IDataSet<?> set) throws IOException {
        List<Float> values = readArd(ard);
        // Min and max of the file's values, used to scale the expected curve the same way the
        // chart does by default.
        float min = Collections.min(values), max = Collections.max(values);
        assertEquals(values.size(), set.getEntryCount());
        for (int i = 0; i < values.size(); i++) {
            // Entry i must sit at x = 1350 + i, so the first value is at 1350.
            assertEquals(1350 + i, set.getEntryForIndex(i).getX(), 0f);
            // Example: with min 100 and max 400, a value of 250 is expected at y = 150 / 300 =
            // 0.5.
            assertEquals((values.get(i) - min) / (max - min), set.getEntryForIndex(i).getY(), 1e-4f);
        }
    }

    private static List<Float> readArd(String path) throws IOException {
        List<Float> values = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(path))) {
            String[] cells = line.split(",");
            // Keeps only two-cell lines whose first cell is all digits, which skips header and
            // text lines.
            if (cells.length == 2 && cells[0].trim().matches("[0-9]+")) {
                values.add(Float.parseFloat(cells[1].trim()));
            }
        }
        return values;
    }

    /** Texts of the visible TextViews under view, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE is skipped with its whole subtree; INVISIBLE and GONE are
        // both dropped.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
