// Stand-in for the backport Bluetooth library (no registry serves it): only the members that
// BackportBluetoothAccessImpl calls, each handing on to the platform's android.bluetooth class.
package backport.android.bluetooth;

import java.io.IOException;
import java.util.UUID;

public class BluetoothDevice {

    private final android.bluetooth.BluetoothDevice device;

    BluetoothDevice(android.bluetooth.BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getBondState() {
        return device.getBondState();
    }

    public BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return new BluetoothSocket(device.createRfcommSocketToServiceRecord(uuid));
    }
}
