/*
 * Robolectric tests of the main activity's start-up state, the drawer menu, and how a settings
 * value reaches a classification. Helpers fire drawer menu items directly and read the fragment
 * shown in the content_main container. Each test starts the app through AppHost, either with no
 * node or with one stub node.
 */
package com.telbevex.admirego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.telbevex.admirego.fragments.SearchNodesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import sensornode.AppHost;
import sensornode.SensorNode;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The fragment currently in the main content container, whichever screen that is.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
    }

    /**
     * Performs the menu item's action without opening the drawer, then runs the queued work so the
     * new fragment is in place.
     */
    private static void openFromDrawer(MainActivity activity, int itemId) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(itemId, 0);
        AppHost.idle();
    }

    @Test
    public void startShowsToolbarDrawerAndScanningNodeList() {
        MainActivity activity = AppHost.start().get();
        assertEquals("Select Node", activity.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Expected menu item titles, checked in order by position.
        String[] titles = {"Select node", "Database", "Settings", "About"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        assertTrue(shown(activity) instanceof SearchNodesFragment);
        // At start the app has exactly one bound service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // At least one BLE scan callback is registered, so scanning starts with the app.
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void thresholdChangedInSettingsReachesClassify() throws Exception {
        // This sample gives "UnKnown Material" under the default acceptance percent.
        SensorNode node = new SensorNode("Node A", "C0:FF:EE:00:00:01", -60, Paths.get("stubs/node/samples/unknown.ard"));
        MainActivity activity = AppHost.start(node).get();
        openFromDrawer(activity, R.id.nav_settings);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        EditTextPreference threshold = (EditTextPreference) ((PreferenceFragmentCompat) shown(activity))
                .findPreference("pref_algorithm_acceptance_percent2");
        // The preference's default text is "80.0".
        assertEquals("80.0", threshold.getText());
        // Lowering the threshold to 60 lets the 68.9 match below be accepted.
        threshold.setText("60");

        openFromDrawer(activity, R.id.nav_select_node);
        // Calls the activity's showClassification directly with the node's address and name
        // instead of tapping through the selection screen.
        activity.showClassification(node.address, node.name);
        AppHost.idle();
        shown(activity).getView().findViewById(R.id.measurement_start_stop).performClick();
        AppHost.idle();
        RecyclerView rows = shown(activity).getView().findViewById(R.id.measurements_list);
        View row = rows.getChildAt(0);
        assertEquals("Cotton", ((TextView) row.findViewById(R.id.product_match_item)).getText().toString());
        // 68.9 is below the default 80 but at least 60, so Cotton is reported instead of an
        // unknown material.
        assertEquals("68.9", ((TextView) row.findViewById(R.id.product_match_percent)).getText().toString());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity activity = AppHost.start().get();
        openFromDrawer(activity, R.id.nav_about);
        TextView version = shown(activity).getView().findViewById(R.id.about_description_appversion);
        // The About screen shows the version string in this exact form.
        assertEquals("App Version : 2.1.1", version.getText().toString());
        assertEquals("About", activity.getSupportActionBar().getTitle());
    }
}
