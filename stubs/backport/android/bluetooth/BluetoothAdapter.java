// Stand-in for the backport Bluetooth library (no registry serves it): only the members that
// BackportBluetoothAccessImpl calls, each handing on to the platform's android.bluetooth class.
package backport.android.bluetooth;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps the platform's Bluetooth adapter, passing each call to it and wrapping the devices and
 * server sockets it returns; getDefaultAdapter gives null when the platform has no adapter.
 */
public class BluetoothAdapter {

    public static final String ACTION_REQUEST_ENABLE = android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE;
    public static final String ACTION_REQUEST_DISCOVERABLE = android.bluetooth.BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE;

    private final android.bluetooth.BluetoothAdapter adapter;

    private BluetoothAdapter(android.bluetooth.BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    public static BluetoothAdapter getDefaultAdapter() {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : new BluetoothAdapter(adapter);
    }

    public BluetoothDevice getRemoteDevice(String address) {
        return new BluetoothDevice(adapter.getRemoteDevice(address));
    }

    public BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        return new BluetoothServerSocket(adapter.listenUsingRfcommWithServiceRecord(name, uuid));
    }

    public Set<BluetoothDevice> getBondedDevices() {
        Set<BluetoothDevice> result = new HashSet<BluetoothDevice>();
        for (android.bluetooth.BluetoothDevice device : adapter.getBondedDevices()) {
            result.add(new BluetoothDevice(device));
        }
        return result;
    }

    public boolean isEnabled() {
        return adapter.isEnabled();
    }

    public int getScanMode() {
        return adapter.getScanMode();
    }

    public boolean cancelDiscovery() {
        return adapter.cancelDiscovery();
    }

    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    public boolean startDiscovery() {
        return adapter.startDiscovery();
    }
}
