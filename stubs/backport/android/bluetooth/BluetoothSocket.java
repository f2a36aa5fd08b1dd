// Stand-in for the backport Bluetooth library (no registry serves it): only the members that
// BackportBluetoothAccessImpl calls, each handing on to the platform's android.bluetooth class.
package backport.android.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothSocket {

    private final android.bluetooth.BluetoothSocket socket;

    BluetoothSocket(android.bluetooth.BluetoothSocket socket) {
        this.socket = socket;
    }

    public void connect() throws IOException {
        socket.connect();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public BluetoothDevice getRemoteDevice() {
        return new BluetoothDevice(socket.getRemoteDevice());
    }

    public void close() throws IOException {
        socket.close();
    }
}
