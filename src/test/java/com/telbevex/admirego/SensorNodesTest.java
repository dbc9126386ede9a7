/*
 * Robolectric tests of the node list and the BLE service behind it, using two stub nodes with
 * different signal and battery values. The tests check what each list row shows, the info and
 * low-battery popups, pings sent to a single node, and which nodes stay connected when one is
 * chosen for a measurement. Several tests call the service on AppHost directly to connect,
 * disconnect, read device info or switch discovery, then run the queued work and check the nodes'
 * connection state and received commands.
 */
package com.telbevex.admirego;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.admirego.fragments.MeasurementSelectionFragment;
import com.telbevex.admirego.services.ble.operations.BleOperationReadDeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sensornode.AppHost;
import sensornode.SensorNode;

@RunWith(RobolectricTestRunner.class)
public class SensorNodesTest {
    private SensorNode nodeA;
    private SensorNode nodeB;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // RSSI −60 for A and −90 for B; the signal icon assertions expect good and weak.
        nodeA = new SensorNode("Node A", "C0:FF:EE:00:00:01", -60, Paths.get("stubs/node/samples/default.ard"));
        nodeB = new SensorNode("Node B", "C0:FF:EE:00:00:02", -90, Paths.get("stubs/node/samples/default.ard"));
        // 0x80 | 50 is 178. The test expects it shown as the 50 battery icon and as "50%
        // (Charging)" in the info popup.
        nodeB.battery = 0x80 | 50;
        activity = AppHost.start(nodeA, nodeB).get();
    }

    private ListView list() {
        return activity.findViewById(R.id.search_nodes_listview);
    }

    /**
     * Finds a row by the name it shows, because scan order does not fix the row order; throws
     * AssertionError if the node is not listed.
     */
    private int position(SensorNode node) {
        for (int i = 0; i < list().getChildCount(); i++) {
            if (text(list().getChildAt(i), R.id.selectnode_name).equals(node.name)) {
                return i;
            }
        }
        throw new AssertionError(node.name + " is not listed");
    }

    private View row(SensorNode node) {
        return list().getChildAt(position(node));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int imageRes(View row, int id) {
        // Reads back the drawable resource id the row's image was set from.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void scanListsEachNodeConnectedWithItsBattery() {
        assertEquals(2, list().getChildCount());
        assertEquals("C0:FF:EE:00:00:02", text(row(nodeB), R.id.selectnode_address));
        // Node A's battery is left at the stub's default, which the test expects to show as the 75
        // icon.
        assertEquals(R.drawable.ic_sensor_node_battery_75, imageRes(row(nodeA), R.id.select_node_battery));
        assertEquals(R.drawable.ic_sensor_node_battery_50, imageRes(row(nodeB), R.id.select_node_battery));
        assertEquals(R.drawable.ic_sensor_node_signal_good, imageRes(row(nodeA), R.id.select_node_rssi));
        assertEquals(R.drawable.ic_sensor_node_signal_weak, imageRes(row(nodeB), R.id.select_node_rssi));
        // The list connects to every node it shows.
        assertTrue(nodeA.isConnected() && nodeB.isConnected());
        // The first command node A received starts with byte 1.
        assertEquals(1, nodeA.received.get(0)[0]);
    }

    @Test
    public void infoPopupShowsVersionsMfdAndBattery() {
        // Tapping the row's edit area opens the info popup, found by its fragment tag.
        row(nodeB).findViewById(R.id.select_node_edit_layout).performClick();
        AppHost.idle();
        View popup = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Popup Dialog Fragment")).getView();
        assertEquals("3", text(popup, R.id.node_popup_proto_version));
        assertEquals("1.2.3", text(popup, R.id.node_popup_mcu_version));
        assertEquals("1.1.2", text(popup, R.id.node_popup_simblee_version));
        assertEquals("12345-67890-ABCDE", text(popup, R.id.node_popup_mfd_data));
        assertEquals("50% (Charging)", text(popup, R.id.node_popup_battery_level));
    }

    @Test
    public void pingReachesTheTappedNode() {
        int before = nodeA.received.size();
        row(nodeB).findViewById(R.id.selectnode_ping).performClick();
        AppHost.idle();
        // Node A's command count is unchanged, so the ping went only to B.
        assertEquals(before, nodeA.received.size());
        // A ping is the single byte 2, sent as B's latest command.
        assertArrayEquals(new byte[] {2}, nodeB.received.get(nodeB.received.size() - 1));
    }

    @Test
    public void lowBatteryReportShowsPopupTitledWithNodeName() {
        // The node reports low battery, which the app answers with a popup titled with the node's
        // name.
        nodeB.sendLowBattery();
        AppHost.idle();
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("LowBattery Popup Dialog Fragment");
        assertEquals("Node B", shadowOf(popup.getDialog()).getTitle().toString());
        popup.getView().findViewById(R.id.low_battery_popup_button_ok).performClick();
        AppHost.idle();
        // OK dismisses the popup and removes its fragment.
        assertFalse(popup.isAdded());
    }

    @Test
    public void choosingAMeasurementOpensItsScreenAndDisconnectsOtherNodes() {
        list().performItemClick(row(nodeA), position(nodeA), 0);
        AppHost.idle();
        // The buttons and the screen class names they are expected to open, matched by index.
        int[] buttons = {R.id.btn_classify, R.id.btn_quantify_chocolate, R.id.btn_quantify_oil, R.id.btn_add_material};
        String[] screens = {"ClassifyFragment", "QuantifyChocolateFragment", "QuantifyOilFragment", "AddMaterialFragment"};
        for (int i = 0; i < buttons.length; i++) {
            Fragment selection = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
            assertTrue(selection instanceof MeasurementSelectionFragment);
            selection.getView().findViewById(buttons[i]).performClick();
            AppHost.idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_main);
            assertEquals(screens[i], shown.getClass().getSimpleName());
            // Back returns to the measurement selection, which the next loop pass checks.
            activity.onBackPressed();
            AppHost.idle();
        }
        assertTrue(nodeA.isConnected());
        // Choosing node A for a measurement disconnected B.
        assertFalse(nodeB.isConnected());
    }

    @Test
    public void nodesLeftForAMeasurementAreListedAgainAfterTwoScanPeriods() throws Exception {
        SensorNode nodeC = new SensorNode("Node C", "C0:FF:EE:00:00:03", -70, Paths.get("stubs/node/samples/default.ard"));
        // Node C appears through an advertisement after start-up, making three rows.
        nodeC.advertise();
        AppHost.idle();
        assertEquals(3, list().getChildCount());
        list().performItemClick(row(nodeA), position(nodeA), 0);
        AppHost.idle();
        activity.getSupportFragmentManager().findFragmentById(R.id.content_main)
                .getView().findViewById(R.id.btn_classify).performClick();
        AppHost.idle();
        activity.onBackPressed();
        AppHost.idle();
        activity.onBackPressed();
        AppHost.idle();
        // Back twice reaches the node list, which now shows one row.
        assertEquals(1, list().getChildCount());
        // Advances the clock by 6 s so the nodes that were left are found and listed again.
        AppHost.idleFor(Duration.ofSeconds(6));
        AppHost.idle();
        assertEquals(3, list().getChildCount());
        // The re-listed nodes are connected again, not only shown.
        assertTrue(nodeB.isConnected() && nodeC.isConnected());
    }

    @Test
    public void aNodeDisconnectedByItsAddressConnectsAgain() {
        // Disconnecting and connecting go through the service by address, without the list.
        AppHost.service.disconnect(nodeA.address);
        AppHost.idle();
        assertFalse(nodeA.isConnected());

        AppHost.service.connect(nodeA.address);
        AppHost.idle();
        assertTrue(nodeA.isConnected());
    }

    @Test
    public void anOperationRightAfterConnectingAKnownNodeGetsItsAnswer() {
        List<BleOperationReadDeviceInfo.DeviceInfo> infos = new ArrayList<>();
        AppHost.service.connect(nodeA.address);   // as the list does on each announcement
        // Issued right after connect without idling in between; exactly one answer must arrive.
        AppHost.service.readDeviceInfo(nodeA.address, infos::add);
        AppHost.idle();
        assertEquals(1, infos.size());
    }

    @Test
    public void discoveryListsANodeConnectedWithoutAScan() throws Exception {
        // Discovery is off while C advertises and is connected, so no scan sees it.
        AppHost.service.deviceDiscovery(false);
        SensorNode nodeC = new SensorNode("Node C", "C0:FF:EE:00:00:03", -70, Paths.get("stubs/node/samples/default.ard"));
        nodeC.advertise();
        AppHost.service.connect(nodeC.address);
        AppHost.idle();

        // Turning discovery back on lists C even though it was connected outside a scan.
        AppHost.service.deviceDiscovery(true);
        AppHost.idle();
        assertEquals("C0:FF:EE:00:00:03", text(row(nodeC), R.id.selectnode_address));
    }

    @Test
    public void pingOnARowReusedAfterARemovalReachesTheNodeItShows() {
        // first is the node at row 0 and second the other one.
        SensorNode first = position(nodeA) == 0 ? nodeA : nodeB;
        SensorNode second = first == nodeA ? nodeB : nodeA;
        // as BluetoothLeService announces a node that is gone
        activity.sendBroadcast(new Intent("com.telbevex.sensornode.ACTION_REMOVE_DEVICE")
                .putExtra("com.telbevex.sensornode.EXTRA_DEVICE_ADDRESS", first.address));
        AppHost.idle();
        int before = first.received.size();
        row(second).findViewById(R.id.selectnode_ping).performClick();
        AppHost.idle();
        // The removed node gets nothing; the ping reaches the node the row now shows.
        assertEquals(before, first.received.size());
        assertArrayEquals(new byte[] {2}, second.received.get(second.received.size() - 1));
    }
}
