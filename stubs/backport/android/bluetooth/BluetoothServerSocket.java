// Stand-in for the backport Bluetooth library (no registry serves it): only the members that
// BackportBluetoothAccessImpl calls, each handing on to the platform's android.bluetooth class.
package backport.android.bluetooth;

import java.io.IOException;

public class BluetoothServerSocket {

    private final android.bluetooth.BluetoothServerSocket socket;

    BluetoothServerSocket(android.bluetooth.BluetoothServerSocket socket) {
        this.socket = socket;
    }

    public BluetoothSocket accept() throws IOException {
        return new BluetoothSocket(socket.accept());
    }

    public void close() throws IOException {
        socket.close();
    }
}
