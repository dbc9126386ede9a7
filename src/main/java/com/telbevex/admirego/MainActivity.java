/*
 * Hosts every screen of the app in a single content container and sits between its fragments and a
 * bound Bluetooth LE service. On creation it checks the Bluetooth permissions and binds the
 * service; once the service connects it either initializes it and starts scanning or asks the user
 * to switch Bluetooth on. Fragments call back through the IControlCallback methods, which mostly
 * forward to the service after a null check or swap screens. Top-level screens replace the content
 * without a back-stack entry and show the drawer icon, while detail screens are pushed onto the
 * back stack and show a back arrow.
 */
package com.telbevex.admirego;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.telbevex.admirego.data.DatabaseReader;
import com.telbevex.admirego.data.MaterialsReader;
import com.telbevex.admirego.data.MeasurementMatchData;
import com.telbevex.admirego.data.QuantificationsReader;
import com.telbevex.admirego.data.SpectralSensorConfig;
import com.telbevex.admirego.fragments.AboutFragment;
import com.telbevex.admirego.fragments.AddMaterialFragment;
import com.telbevex.admirego.fragments.ClassifyFragment;
import com.telbevex.admirego.fragments.DatabaseDetailFragment;
import com.telbevex.admirego.fragments.DatabaseListFragment;
import com.telbevex.admirego.fragments.IControlCallback;
import com.telbevex.admirego.fragments.LowBatteryPopUpFragment;
import com.telbevex.admirego.fragments.MeasurementGraphFragment;
import com.telbevex.admirego.fragments.MeasurementSelectionFragment;
import com.telbevex.admirego.fragments.PopUpFragment;
import com.telbevex.admirego.fragments.QuantifyChocolateFragment;
import com.telbevex.admirego.fragments.QuantifyFragment;
import com.telbevex.admirego.fragments.QuantifyOilFragment;
import com.telbevex.admirego.fragments.SearchNodesFragment;
import com.telbevex.admirego.fragments.SensorNodesListAdapter;
import com.telbevex.admirego.fragments.SettingsFragment;
import com.telbevex.admirego.services.ble.BluetoothLeService;
import com.telbevex.admirego.services.ble.operations.BleOperationMeasurement;
import com.telbevex.admirego.services.ble.operations.BleOperationReadDeviceInfo;

/**
 * The activity that holds the container and navigation drawer items
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, IControlCallback {
  private final static String TAG = MainActivity.class.getSimpleName();

  /**
   * Request codes that tell the permission and activity-result callbacks apart; the Bluetooth
   * check runs first in onRequestPermissionsResult, so a fragment code equal to 1 would never
   * reach its fragment.
   */
  private static final int  PERMISSION_REQUEST_BLUETOOTH = 1;
  private static final int REQUEST_ENABLE_BT_ADAPTER = 100;

  @BindView(R.id.drawer_layout) DrawerLayout        drawer;

  /**
   * Stays null until onServiceConnected runs, which is why most forwarding methods test it and
   * silently drop calls made before the binding completes.
   */
  @Nullable private BluetoothLeService          bleService    = null;
  /**
   * Non-null exactly while a binding is held; bindSensorService and unbindSensorService use it to
   * avoid binding twice or unbinding an unbound connection.
   */
  private ServiceConnection                     serviceConnection = null;
  private boolean backToExit = false;
  /**
   * Shared slot that outlives fragment replacement, letting one screen hand match data to another;
   * null until setMeasurementMatchData is called.
   */
  MeasurementMatchData measurementData;

  private ActionBarDrawerToggle     toggle;
  /**
   * Read by onPrepareOptionsMenu to decide whether the add-material action appears; starts hidden.
   */
  private boolean bAddMaterialVisible;
  private MenuItem menuItemSettings;

  /**
   * Overwritten each time a sensor is chosen for selection, adding, classification or
   * quantification.
   */
  String selectedDeviceAddress = "";
  String selectedDeviceName = "";
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    ButterKnife.bind(this);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    bAddMaterialVisible = false;



    // With the drawer indicator enabled the toggle opens the drawer; once showBackIndicator
    // disables it, toolbar navigation clicks go to the listener below instead, turning the icon
    // into a back button that runs the same path as the system back key.
    toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        MainActivity.this.onBackPressed();
      }
    });

    drawer.addDrawerListener(toggle);

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // Both permissions are needed before binding; if either is missing the request's answer
    // arrives in onRequestPermissionsResult, which binds only when nothing was denied.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
      bindSensorService();
    } else {
      Log.i(TAG, "request permission from onCreate");
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_REQUEST_BLUETOOTH);
    }

    // The readers receive the application context rather than the activity, so they hold no
    // reference to this activity after it is destroyed.
    MaterialsReader.getInstance().setContext(getApplicationContext());
    QuantificationsReader.getInstance().setContext(getApplicationContext());
    DatabaseReader.getInstance().setContext(getApplicationContext());

    // The node search is the root screen: it replaces the container without a back-stack entry.
    showSelectNodes();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
    // Any single denial of a Bluetooth permission shows a message and finishes the activity;
    // binding happens only if the loop finds no denial.
    boolean allPermissionsGranted = true;
    if (requestCode == PERMISSION_REQUEST_BLUETOOTH) {
      for (int i = 0; i < grantResults.length; i++)  {
        if (permissions[i].equals(Manifest.permission.BLUETOOTH) || permissions[i].equals(Manifest.permission.BLUETOOTH_ADMIN))  {
          if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, "Please Allow Access to Bluetooth", Toast.LENGTH_LONG).show();
            finish();
            allPermissionsGranted = false;
          }
        }
      }

      if (allPermissionsGranted) {
        bindSensorService();
      }
    } else if (requestCode == DatabaseListFragment.PERMISSION_REQUEST_EXTERNAL_STORAGE) {
      // Storage permission results are routed to the fragment that asked, found by the tag it was
      // added with, so these tags must match the ones used when the fragments are shown.
      DatabaseListFragment datasetListFragment = (DatabaseListFragment) getSupportFragmentManager().findFragmentByTag("Database List");
      datasetListFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else if (requestCode == ClassifyFragment.PERMISSION_REQUEST_EXTERNAL_STORAGE_MEASUREMENT_FRAGMENT) {
      ClassifyFragment classifyFragment = (ClassifyFragment) getSupportFragmentManager().findFragmentByTag("Measurement Screen");
      classifyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else if (requestCode == QuantifyFragment.PERMISSION_REQUEST_EXTERNAL_STORAGE_QUANTIFY_FRAGMENT) {
      QuantifyFragment quantifyFragment = (QuantifyFragment) getSupportFragmentManager().findFragmentByTag("Quantify Fragment");
      quantifyFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an accepted enable request initializes the service; unlike onServiceConnected, no scan
    // is started here, and a refusal leaves the service uninitialized.
    if (requestCode == REQUEST_ENABLE_BT_ADAPTER && resultCode == Activity.RESULT_OK) {
      initializeBleService();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-asks each time the activity returns without both permissions; the answer again goes
    // through onRequestPermissionsResult, and the serviceConnection check in bindSensorService
    // keeps a second answer from binding twice.
    if ((ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)     != PackageManager.PERMISSION_GRANTED) ||
            (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)) {
      Log.i(TAG, "request permission from onResume");
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN}, PERMISSION_REQUEST_BLUETOOTH);
    }
  }

  @Override
  public void onBackPressed() {
    // Back handling goes in order: close an open drawer, else pop one pushed screen, and only with
    // an empty back stack fall through to the default, which leaves the activity.
    if (drawer.isDrawerOpen(GravityCompat.START)) {
      drawer.closeDrawer(GravityCompat.START);
      return;
    } else {
      if (popFragment()) {
        return;
      }
    }
    super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Called after invalidateOptionsMenu, so setAddMaterialMenuVisible changes take effect here.
    MenuItem addMaterial = menu.findItem(R.id.action_add_material);
    addMaterial.setVisible(bAddMaterialVisible);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "OnPause main activity");

    // Every pause drops all sensor connections, so fragments must reconnect after the activity
    // resumes.
    if (bleService != null) {
      bleService.disconnectAllSensors();
    }

    if (isFinishing()) {
      Log.d(TAG, "OnPause Finishing main activity");
    }
  }

  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    Log.d(TAG, "onUserLeaveHint");
  }

  @Override
  protected void onDestroy() {
    // Unbinds before the superclass tears the activity down; a service started by
    // initializeBleService keeps running after the unbind.
    unbindSensorService();
    super.onDestroy();
  }

  @SuppressWarnings("StatementWithEmptyBody")
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // Handle navigation view item clicks here.
    int id = item.getItemId();

    // All drawer destinations replace the content; entries already pushed onto the back stack are
    // not removed by a replace.
    if (id == R.id.nav_select_node) {
      showSelectNodes();
    } else if (id == R.id.nav_database) {
      showDatabaseListFragment();
    } else if (id == R.id.nav_settings) {
      showSettingFragment();
    } else if (id == R.id.nav_about) {
      showAboutFragment();
    }


    item.setChecked(true);
    drawer.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Returns false when the device has no Bluetooth manager or adapter as well as when Bluetooth is
   * switched off.
   */
  private boolean isBleEnabled() {
    boolean bleEnabled = false;
    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager != null) {
      BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
      if (bluetoothAdapter != null) {
        bleEnabled = bluetoothAdapter.isEnabled();
      }
    }
    return bleEnabled;
  }

  private void initializeBleService() {
    if (bleService != null) {
      if (bleService.initialize()) {
        Log.i(TAG, "ble service initialized, start sticky service");
        // Starting the already bound service as well lets it keep running once the binding is
        // released.
        startService(new Intent(this, BluetoothLeService.class));
      } else {
        Log.e(TAG, "could not initialize ble service");
      }
    }
  }

  private void askToEnableBle() {
    Intent bluetoothRequest =new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    startActivityForResult(bluetoothRequest, REQUEST_ENABLE_BT_ADAPTER);
  }

  private void bindSensorService() {

    if (serviceConnection == null) {

      // The service is reached through its local binder; if Bluetooth is off, setup continues in
      // onActivityResult after the user's answer to the enable request.
      serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
          Log.i(TAG, "onServiceConnected " + name.flattenToString());
          bleService =  ((BluetoothLeService.LocalBinder) binder).getService();

          if (isBleEnabled()) {
            initializeBleService();
            bleScan(true);

          } else {
            askToEnableBle();
          }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
          Log.i(TAG ,  "onServiceDisconnected " + name.flattenToShortString() );
        }
      };

      bindService(new Intent(this, BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
    } else {
      Log.w(TAG, "service connection is not null, don't bind");
    }
  }

  private void unbindSensorService() {
    if (serviceConnection != null) {
      Log.i(TAG,"unbindSensorService");
      unbindService(serviceConnection);
      // Cleared so a later bindSensorService can bind again.
      serviceConnection= null;
    }
  }
  
  /**
   * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu, which applies the stored
   * flag.
   */
  private void setAddMaterialMenuVisible(boolean isVisible) {
    bAddMaterialVisible = isVisible;
    invalidateOptionsMenu();
  }

  /**
   * Settings, about, node search and database list use replaceFragment and so show the drawer
   * icon; the sensor screens below use pushFragment and show a back arrow.
   */
  private void showSettingFragment() {
    Log.i(TAG, "Next Visisble Fragment(onSelect):" + SettingsFragment.FRAGMENT_TAG);
    Fragment settingsFragment = SettingsFragment.newInstance("Showing Settings", "temp");
    replaceFragment(settingsFragment, SettingsFragment.FRAGMENT_TAG);
  }

  private void showAddMaterialFragment(String address, String name) {
    Log.i(TAG, "Next Visible Fragment(onSelect):Add Material Fragment");
    Fragment addMaterialFragment = AddMaterialFragment.newInstance(name, address);
    pushFragment(addMaterialFragment, "Add Material Fragment");
  }

  private void showClassificationFragment(String address, String name) {

    Log.i(TAG, "Next Visible Fragment(onSelect):Measurement Screen");
    Fragment measurementScreen = ClassifyFragment.newInstance(name, address);
    // The tag "Measurement Screen" is the one onRequestPermissionsResult looks up to deliver
    // storage permission results.
    pushFragment(measurementScreen, "Measurement Screen");
  }

  private void showQuantificationChocolateFragment(String address, String name) {

    Log.i(TAG, "Next Visible Fragment(onSelect):Quantify Fragment");
    Fragment quantifyFragment = QuantifyChocolateFragment.newInstance(name, address);
    // The chocolate and oil screens share the tag "Quantify Fragment", which
    // onRequestPermissionsResult looks up and casts to QuantifyFragment.
    pushFragment(quantifyFragment, "Quantify Fragment");
  }

  private void showQuantificationOilFragment(String address, String name) {

    Log.i(TAG, "Next Visible Fragment(onSelect):Quantify Fragment");
    Fragment quantifyFragment = QuantifyOilFragment.newInstance(name, address);
    pushFragment(quantifyFragment, "Quantify Fragment");
  }

  private void showAboutFragment() {
    Log.i(TAG, "Next Visisble Fragment(onSelect):About Screen");
    Fragment aboutFragment = AboutFragment.newInstance("About", "str2");
    replaceFragment(aboutFragment, "About Screen");
  }

  @Override
  public void connectSensorNode(String address) {
    bleService.connect(address);
  }

  @Override
  public void readDeviceInfo(String address, @Nullable BleOperationReadDeviceInfo.Listener listener) {
    Log.d(TAG, "MAIN Activity: readDeviceInfo ");
    if (bleService != null) {
      bleService.readDeviceInfo(address, listener);
    }
  }

  @Override
  public void showMeasurementSelection(String address, String name) {

    // Scanning stops as soon as a node is picked, before its measurement options are shown.
    if (bleService != null) {
      bleService.deviceDiscovery(false);
    }

    selectedDeviceAddress = address;
    selectedDeviceName = name;
    Log.i(TAG, "Next Visible Fragment(onSelect):Measurement Selection Fragment");
    Fragment measurementSelectionFragment = MeasurementSelectionFragment.newInstance(name, address);
    pushFragment(measurementSelectionFragment, "Measurement Selection Fragment");

  }

  @Override
  public void showAddMaterial(String address, String name) {

    // Every sensor except the chosen one is disconnected before the working screen opens, so only
    // that node stays connected.
    if (bleService != null) {
      bleService.disconnectOtherSensors(address);
    }

    selectedDeviceAddress = address;
    selectedDeviceName = name;
    showAddMaterialFragment(address, name);
  }

  @Override
  public void showClassification(String address, String name) {

    if (bleService != null) {
      bleService.disconnectOtherSensors(address);
    }

    selectedDeviceAddress = address;
    selectedDeviceName = name;
    showClassificationFragment(address, name);

  }

  @Override
  public void showQuantificationChocolate(String address, String name) {

    if (bleService != null) {
      bleService.disconnectOtherSensors(address);
    }

    selectedDeviceAddress = address;
    selectedDeviceName = name;
    showQuantificationChocolateFragment(address, name);
  }

  @Override
  public void showQuantificationOil(String address, String name) {

    if (bleService != null) {
      bleService.disconnectOtherSensors(address);
    }

    selectedDeviceAddress = address;
    selectedDeviceName = name;
    showQuantificationOilFragment(address, name);
  }

  @Override
  public void setActionbarTitle(String title) {
    getSupportActionBar().setTitle(title);
  }

  @Override
  public void pingSensorNode(String address) {
    if (bleService != null) {
      bleService.pingSensorNode(address);
    }
  }
  @Override
  public void disconnectAllNodes() {
    if (bleService != null) {
      bleService.disconnectAllSensors();
    }

  }
  @Override
  public void sendCmdWriteRegister1(String address, byte Id, byte value) {
    if (bleService != null) {
      bleService.cmdWriteRegister1(address, Id, value);
    }
  }

  @Override
  public void sendCmdWriteRegister2(String address, byte Id, short value) {
    if (bleService != null) {
      bleService.cmdWriteRegister2(address, Id, value);
    }
  }

  @Override
  public void sendCmdEnableMeasurement(String address, boolean enable) {
    if (bleService != null) {
      bleService.cmdEnableMeasurement(address, enable);
    }
  }

  @Override
  public void sendCmdTriggerMeasurement(String address, @Nullable BleOperationMeasurement.Listener listener) {
    if (bleService != null) {
      bleService.cmdTriggerNewMeasurement(address, listener);
    }
  }

  @Override
  public void bleScan(boolean enable) {
    if (bleService != null) {
      bleService.deviceDiscovery(enable);
    }
  }

  @Override
  public void showPopUp(String address, String name, SensorNodesListAdapter.SensorNodeListDevice selectedDevice) {
    // Discovery is halted before the dialog opens; the dialog is shown over the current screen and
    // adds no back-stack entry.
    if (bleService != null) {
      bleService.deviceDiscovery(false);
    }
    PopUpFragment popUp = PopUpFragment.newInstance(name, address, selectedDevice);
    popupFragment(popUp, "Popup Dialog Fragment");
  }
  @Override
  public void showLowBatteryPopUp(String address, String name) {
    LowBatteryPopUpFragment popUp = LowBatteryPopUpFragment.newInstance(name, address);
    popupFragment(popUp, "LowBattery Popup Dialog Fragment");
  }

  @Override
  public void showSelectNodes() {
    Fragment searchFragment = SearchNodesFragment.newInstance("Scanning Sensor Nodes...", "str2");
    replaceFragment(searchFragment, "Search Fragment");
  }

  @Override
  public void showMeasurementGraph() {
    Log.i(TAG, "Next Visisble Fragment(onSelect):Measurement Graph Fragment");
    Fragment graphFragment = MeasurementGraphFragment.newInstance("Measurement Graph", "str2");
    pushFragment(graphFragment, "Measurement Graph Fragment");
  }

  @Override
  public void showDatabaseDetail(String id) {
    Log.i(TAG, "Next Visisble Fragment(onSelect):Database Detail Fragment");
    Fragment datasetItemFragment = DatabaseDetailFragment.newInstance(id);
    pushFragment(datasetItemFragment, "Database Detail Fragment");
  }


  public void showDatabaseListFragment() {
    Log.i(TAG, "Next Visisble Fragment(onSelect):Database List");
    Fragment databaseListFragment = DatabaseListFragment.newInstance("Database Item", "str2");
    replaceFragment(databaseListFragment, "Database List");
  }

  @Override
  public void setMeasurementMatchData(MeasurementMatchData data) {
    measurementData = data;
  }

  @Override
  public MeasurementMatchData getMeasurementMatchData() {
    return measurementData;
  }

  /**
   * Top-level switch: no back-stack entry is added, so the drawer icon is shown.
   */
  private void replaceFragment(Fragment fragment, String tag) {
    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, tag).commit();
    showDrawerIndicator();
  }

  private void pushFragment(Fragment fragment, String tag) {
    // The tag doubles as the back-stack entry name, and the back arrow replaces the drawer icon.
    getSupportFragmentManager().beginTransaction().replace(R.id.content_main, fragment, tag).addToBackStack(tag).commit();
    showBackIndicator();
  }

  private void popupFragment(DialogFragment fragment, String tag) {
    fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    fragment.show(getSupportFragmentManager(), tag);
  }

  @Override
  public void pushFragment(Fragment fragment) {
    // Uses the fragment's class name as its tag, so lookups by tag must use that name.
    pushFragment(fragment, fragment.getClass().getName());
  }

  @Override
  public boolean popFragment() {
    FragmentManager manager = getSupportFragmentManager();
    // popBackStack is asynchronous, so the count read here is still the count before the pop. With
    // 2 entries one pushed screen remains and the back arrow stays; with 1 the root screen returns
    // and the drawer icon is restored.
    int stackCount =  manager.getBackStackEntryCount();

    if (stackCount > 0) {
      manager.popBackStack();

      if (stackCount > 1) {
        showBackIndicator();
      } else {
        showDrawerIndicator();
      }
      return true;
    } else {
      // Returning false tells onBackPressed to fall through to the default behavior.
      return false;
    }
  }

  @Override
  public void setShowDrawerIndicator(boolean show) {
    // true shows the drawer icon, false the back arrow.
    if (show) {
      showDrawerIndicator();
    } else {
      showBackIndicator();
    }
  }

  @Override
  public void setHomeBackIndicator(boolean show) {
    getSupportActionBar().setDisplayHomeAsUpEnabled(show);
  }

  @Override
  public void showAddMaterialIcon(boolean show) {
    setAddMaterialMenuVisible(show);
  }

  @Override
  public void sendCmdStartData(String address, boolean enable) {
    // Same command as sendCmdEnableMeasurement, reached under a second name.
    sendCmdEnableMeasurement(address, enable);
  }

  @Override
  public void setXwingConfig(String address, SpectralSensorConfig config) {
    // This version's service has no command for the sensor configuration.
    Log.w(TAG, "setXwingConfig not supported: " + address);
  }

  private void showDrawerIndicator() {
    // Unlocks swiping and restores the drawer icon; syncState redraws the icon to match.
    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    toggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_UNLOCKED);
    toggle.setDrawerIndicatorEnabled(true);
    toggle.syncState();
  }

  private void showBackIndicator() {
    // The back icon is set and the drawer locked closed before the drawer indicator is disabled,
    // so neither swiping nor the toolbar icon opens the drawer while a pushed screen is shown.
    toggle.setHomeAsUpIndicator(R.drawable.ic_nav_back_btn_white);
    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    toggle.onDrawerStateChanged(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    toggle.setDrawerIndicatorEnabled(false);
    toggle.syncState();
  }
}
