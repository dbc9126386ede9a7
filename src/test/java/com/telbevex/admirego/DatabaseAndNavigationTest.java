/*
 * Robolectric tests of the materials database screen, a material's detail screen, and back and up
 * navigation between pushed screens. Each test starts the app with one stub node and saves a
 * custom material named "Polyester" first. The tests drive the UI through the drawer menu, list
 * rows and buttons, calling AppHost.idle after each action so queued work runs. The helpers read
 * the list names, the action bar title, chart values and the drawer lock mode back from the
 * activity.
 */
package com.telbevex.admirego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.telbevex.admirego.data.MaterialsReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sensornode.AppHost;
import sensornode.SensorNode;

/** The materials database, a material's detail, and navigation. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAndNavigationTest {
    private MainActivity activity;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        // One stub node named "Node A", whose sample file provides its measurements.
        activity = AppHost.start(new SensorNode("Node A", "C0:FF:EE:00:00:01", -50,
                Paths.get("stubs/node/samples/default.ard"))).get();
        drawer = activity.findViewById(R.id.drawer_layout);
        // A custom material, saved as AddMaterialFragment saves one (values 100..400).
        List<Float> data = new ArrayList<>();
        // 301 values, from 100 at index 0 to 400 at index 300.
        for (int i = 0; i < 301; i++) data.add(100f + i);
        MaterialsReader.getInstance().saveMaterialData("Polyester", data);
    }

    /**
     * Fires the drawer's Database item directly through the menu, then runs the queued work so the
     * list is laid out.
     */
    private void openDatabase() {
        drawer.openDrawer(GravityCompat.START);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_database, 0);
        AppHost.idle();
    }

    /**
     * Reads only the rows that are currently laid out as children, in screen order.
     */
    private List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.database_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.product_name)).getText().toString());
        }
        return names;
    }

    private void click(View view) {
        view.performClick();
        AppHost.idle();
    }

    private void tap(String material) {
        // If the material is not listed, indexOf gives -1, getChildAt(-1) gives null, and the
        // click fails with an exception.
        click(((RecyclerView) activity.findViewById(R.id.database_list)).getChildAt(rows().indexOf(material)));
    }

    /**
     * Y value of entry i in the chart's first data set.
     */
    private float chartY(int i) {
        return ((LineChart) activity.findViewById(R.id.line_chart)).getData().getDataSets().get(0).getEntryForIndex(i).getY();
    }

    private String title() {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private int drawerLock() {
        return drawer.getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void databaseListsSortedMaterialsAndSearchFiltersByPrefix() throws Exception {
        openDatabase();
        assertEquals("Materials Database", title());
        // The custom Polyester is sorted in among the built-in materials by name.
        assertEquals(Arrays.asList("Cotton", "Nylon", "Polyester", "Polyethylene", "Polypropylene", "White Paper"), rows());

        // "p" is a prefix of the three Poly* names only ("White Paper" merely contains it).
        ((SearchView) activity.findViewById(R.id.database_list_search)).setQuery("p", false);
        // Polls for at most 400 × 5 ms = 2 s of sleeping, stopping as soon as the list shrinks
        // from its six rows.
        for (int i = 0; i < 400 && rows().size() == 6; i++) { // the filter runs on its own thread
            Thread.sleep(5);
            AppHost.idle();
        }
        assertEquals(Arrays.asList("Polyester", "Polyethylene", "Polypropylene"), rows());
    }

    @Test
    public void detailChartsMaterialAndOnlyCustomOneIsRenamedAndDeleted() {
        openDatabase();
        tap("Polyester");
        assertEquals("Polyester", title());
        // With normalisation, (v − min) / (max − min): index 0 gives (100 − 100) / 300 = 0 and
        // index 300 gives (400 − 100) / 300 = 1.
        assertEquals(0f, chartY(0), 1e-6f); // normalised by default: 100..400 -> 0..1
        assertEquals(1f, chartY(300), 1e-6f);

        EditText name = activity.findViewById(R.id.database_edit_name);
        // "Cotton" already exists, so the save is refused with a toast and the title stays
        // "Polyester".
        name.setText("Cotton");
        click(activity.findViewById(R.id.database_edit_save));
        assertEquals("Choose different name to save to custom database", ShadowToast.getTextOfLatestToast());
        name.setText("Linen");
        click(activity.findViewById(R.id.database_edit_save));
        // The title follows the new name once the save is accepted.
        assertEquals("Linen", title());

        click(activity.findViewById(R.id.database_edit_delete));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Opening the confirm dialog alone does not remove the material; it goes only after the
        // positive button.
        assertTrue(MaterialsReader.getInstance().getListOfMaterials().contains("Linen"));
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Materials Database", title());
        // Polyester is gone as well, so the rename replaced it instead of copying it.
        assertEquals(Arrays.asList("Cotton", "Nylon", "Polyethylene", "Polypropylene", "White Paper"), rows());

        // Turns normalisation off before opening the next detail screen, so the chart shows raw
        // values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_y_axis_normalized", false).commit();
        tap("White Paper");
        assertEquals(253.18f, chartY(0), 1e-4f); // the raw value of white_paper.ard at 1350
        // For a built-in material, the name field and both buttons are disabled.
        assertFalse(activity.findViewById(R.id.database_edit_name).isEnabled());
        assertFalse(activity.findViewById(R.id.database_edit_save).isEnabled());
        assertFalse(activity.findViewById(R.id.database_edit_delete).isEnabled());
    }

    @Test
    public void backAndToolbarArrowPopPushedScreensOneByOneAndDrawerOnlyOnTopLevel() {
        // The drawer can be opened on the node list.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        ListView nodes = activity.findViewById(R.id.search_nodes_listview);
        // Taps the first node row, which opens the measurement selection, and then its
        // add-material button.
        nodes.performItemClick(nodes.getChildAt(0), 0, 0);
        AppHost.idle();
        click(activity.findViewById(R.id.btn_add_material));
        assertEquals("Add New Material", title());
        // On any pushed screen the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());

        // Back pops only one screen, so the drawer stays locked on the measurement selection.
        activity.onBackPressed();
        AppHost.idle();
        assertEquals("Node A", title()); // the measurement selection
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's ImageButton is tapped as the up arrow, which pops back to the node
            // list.
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i)); // the arrow
        }
        assertEquals("Select Node", title());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
    }

    /**
     * Saves a second custom material, then types its name into Polyester's name field without
     * saving and deletes.
     */
    @Test
    public void deleteRemovesTheShownMaterialNotAnUnsavedNameInTheField() {
        List<Float> data = new ArrayList<>();
        for (int i = 0; i < 301; i++) data.add(200f + i);
        MaterialsReader.getInstance().saveMaterialData("Acrylic", data);
        openDatabase();
        tap("Polyester");
        ((EditText) activity.findViewById(R.id.database_edit_name)).setText("Acrylic");
        click(activity.findViewById(R.id.database_edit_delete));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Materials Database", title());
        // Acrylic survives and Polyester is gone, so delete used the material on screen rather
        // than the text in the field.
        assertEquals(Arrays.asList("Acrylic", "Cotton", "Nylon", "Polyethylene", "Polypropylene", "White Paper"), rows());
    }
}
