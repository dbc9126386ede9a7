/*
 * Stand-in for the Android host's part in starting the app under Robolectric: it grants the
 * permissions as a user tapping Allow, turns Bluetooth on, binds BluetoothLeService as Android
 * does, starts MainActivity and runs the main looper.
 */
package sensornode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.telbevex.admirego.MainActivity;
import com.telbevex.admirego.services.ble.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

public final class AppHost {
    private static PausedExecutorService background;
    /** The app's BluetoothLeService, as the host created and bound it. */
    public static BluetoothLeService service;

    private AppHost() {
    }

    /** Makes the nodes advertise, then starts MainActivity and lets it run until it is idle. */
    public static ActivityController<MainActivity> start(SensorNode... nodes) {
        Application app = RuntimeEnvironment.getApplication();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        service = Robolectric.buildService(BluetoothLeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        for (SensorNode node : nodes) {
            node.advertise();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper and the app's background tasks until neither has work left. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
