/*
 * Lets the user pick an opponent device while also accepting an incoming connection. onCreate
 * starts the shared BluetoothAccess listening, asks for discoverability, lists the paired devices
 * and registers a receiver for discovery broadcasts. The scan button starts discovery, and the
 * receiver enables the button again when discovery ends. addDevice keeps devices and
 * devicesAdapter in step, so a tapped row's position indexes devices directly. Both ways out go
 * through finishWith, which sets the result and closes the screen.
 */
package com.pelmenia.android.battleship.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.bluetooth.BluetoothDeviceInfo;
import com.pelmenia.android.battleship.utils.ToastUtils;

import java.util.ArrayList;

/**
 * Lists the paired and the discovered devices. Returns the chosen device's address, or, when
 * another phone connects to this one while the list shows, RESULT_CODE_CONFIRM with its name.
 */
public class BluetoothDeviceListActivity extends Activity {

	/**
	 * Result extra key for the chosen device's address.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final int RESULT_CODE_CONFIRM = Activity.RESULT_FIRST_USER;

	private BluetoothAccess bluetoothAccess;
	private ArrayAdapter<String> devicesAdapter;
	private ArrayList<BluetoothDeviceInfo> devices = new ArrayList<BluetoothDeviceInfo>();
	private Button scanButton;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothAccess.MESSAGE_DEVICE_NAME:
				// A device name that arrives in any state other than STATE_ACCEPTED is ignored
				// here. Only an accepted incoming connection closes the list.
				if (bluetoothAccess.getState() == BluetoothAccess.STATE_ACCEPTED) {
					finishWith(RESULT_CODE_CONFIRM, null, msg.getData().getString(BluetoothAccess.DEVICE_NAME));
				}
				break;
			case BluetoothAccess.MESSAGE_TOAST:
				ToastUtils.showToast(BluetoothDeviceListActivity.this, msg.getData().getString(BluetoothAccess.TOAST));
				break;
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDeviceInfo.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDeviceInfo device = bluetoothAccess.create(
						intent.getParcelableExtra(BluetoothDeviceInfo.EXTRA_DEVICE));
				// Bonded devices were already listed from getPairedDevices, so discovery adds only
				// unbonded ones.
				if (device.bondState != BluetoothDeviceInfo.BOND_BONDED) {
					addDevice(device);
				}
			} else {
				// The only other action the filter lets through is the discovery-finished
				// broadcast, which ends the scan and lets the user scan again.
				scanButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.device_list_title);

		bluetoothAccess = BluetoothAccess.getDefaultAccess();
		bluetoothAccess.bluetoothHandler = handler;
		bluetoothAccess.start();
		bluetoothAccess.ensureDiscoverable(this);

		devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(R.id.devices);
		list.setAdapter(devicesAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Discovery is stopped before the screen returns so it does not keep running after
				// a device is chosen.
				bluetoothAccess.cancelDiscovery();
				BluetoothDeviceInfo device = devices.get(position);
				finishWith(Activity.RESULT_OK, device.address, device.name);
			}
		});
		for (BluetoothDeviceInfo device : bluetoothAccess.getPairedDevices()) {
			addDevice(device);
		}

		scanButton = (Button) findViewById(R.id.btn_scan);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A scan already running is cancelled first, so every press starts a new
				// discovery.
				if (bluetoothAccess.isDiscovering()) {
					bluetoothAccess.cancelDiscovery();
				}
				bluetoothAccess.startDiscovery();
				scanButton.setEnabled(false);
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDeviceInfo.ACTION_FOUND);
		filter.addAction(BluetoothAccess.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);
	}

	private void addDevice(BluetoothDeviceInfo device) {
		// contains uses BluetoothDeviceInfo.equals, which compares addresses only. A device
		// reported twice is therefore listed once, and the adapter row stays at the same index as
		// the device.
		if (!devices.contains(device)) {
			devices.add(device);
			devicesAdapter.add(device.name + "\n" + device.address);
		}
	}

	private void finishWith(int resultCode, String address, String name) {
		Intent intent = new Intent();
		// The address is null when an incoming connection is confirmed; the name is set in both
		// cases.
		intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
		intent.putExtra(BluetoothAccess.DEVICE_NAME, name);
		setResult(resultCode, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the discovery and the receiver registration made in onCreate.
		bluetoothAccess.cancelDiscovery();
		unregisterReceiver(receiver);
	}
}
