/*
 * Keeps one Bluetooth RFCOMM link for the game through the backport Bluetooth library, either by
 * listening for a peer or by connecting to one. start() runs an AcceptThread that waits on a
 * server socket and hands the first wanted socket to the private connect; connect(address) stops
 * listening and dials out through the same private connect. Both paths fill the shared
 * clientSocket and its streams, which write, read and readAsynch then use and cancelClient tears
 * down. Progress and data reach the UI only as messages posted to bluetoothHandler. The
 * constructor copies platform constants into static fields of BluetoothAccess and
 * BluetoothDeviceInfo, so those fields hold values only once an instance exists.
 */
package com.pelmenia.android.battleship.bluetooth;

import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import backport.android.bluetooth.BluetoothAdapter;
import backport.android.bluetooth.BluetoothDevice;
import backport.android.bluetooth.BluetoothServerSocket;
import backport.android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

public class BackportBluetoothAccessImpl extends BluetoothAccess
{
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Opened by the AcceptThread constructor and closed and nulled by cancelServer; null means
     * nothing is listening.
     */
    private BluetoothServerSocket serverSocket;
    /**
     * Non-null means a link is held: both connect methods refuse a second link, and the
     * AcceptThread loop stops once it is set.
     */
    private BluetoothSocket clientSocket;
    private InputStream clientInStream;
    private OutputStream clientOutStream;
    private AcceptThread acceptThread;
    private ReadThread readThread;
    /**
     * Marker stored in ReadThread.status while a read is pending; 0 means idle.
     */
    private static int READING = 1;

    /**
     * Reports whether the backport library finds a local adapter, without building an instance.
     */
    public static boolean isAvailable()
    {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * Constructor. Prepares a new Battleship Bluetooth session.
     */
    public BackportBluetoothAccessImpl()
    {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Assigned directly rather than through setState, which posts to bluetoothHandler;
        // getDefaultAccess attaches the handler only after this constructor returns.
        state = STATE_NONE;
        participantType = -1;
        // The scan-mode, extra and broadcast-action names come from the platform android.bluetooth
        // classes, while the two request actions come from the backport adapter.
        SCAN_MODE_CONNECTABLE_DISCOVERABLE = android.bluetooth.BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        EXTRA_DISCOVERABLE_DURATION = android.bluetooth.BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION;
        EXTRA_SCAN_MODE = android.bluetooth.BluetoothAdapter.EXTRA_SCAN_MODE;
        ACTION_REQUEST_ENABLE = BluetoothAdapter.ACTION_REQUEST_ENABLE;
        ACTION_REQUEST_DISCOVERABLE = BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE;
        ACTION_DISCOVERY_FINISHED = android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
        ACTION_SCAN_MODE_CHANGED = android.bluetooth.BluetoothAdapter.ACTION_SCAN_MODE_CHANGED;

        BluetoothDeviceInfo.EXTRA_DEVICE = android.bluetooth.BluetoothDevice.EXTRA_DEVICE;
        BluetoothDeviceInfo.BOND_BONDED = android.bluetooth.BluetoothDevice.BOND_BONDED;
        BluetoothDeviceInfo.ACTION_FOUND = android.bluetooth.BluetoothDevice.ACTION_FOUND;
    }

    /**
     * Start the service. Specifically start AcceptThread to begin a session in listening (server) mode.
     */
    public synchronized void start()
    {
        if (D)
        {
            Log.d(Constants.TAG, "start");
        }
        // Drops any earlier accept thread and closes its server socket, so the new AcceptThread
        // opens a fresh one.
        stopAccepting();

        // Start the thread to listen on a BluetoothServerSocket
        acceptThread = new AcceptThread();
        acceptThread.start();
        // Set after the thread starts; the thread's handoff runs under this object's monitor,
        // which start() holds, so it sees LISTEN before it accepts or refuses a socket.
        setState(STATE_LISTEN);
    }

    /**
     * Not synchronized; interrupts and forgets the read thread, then closes the streams and
     * socket, leaving state NONE and participantType -1.
     */
    public void stopReading()
    {
        if (D)
        {
            Log.d(Constants.TAG, "stop reading");

        }
        try
        {
            if (readThread != null)
            {
                readThread.interrupt();
                readThread = null;
            }
        }
        catch (Exception e)
        {
            Log.e(Constants.TAG, "Exception happen during stoping  reading thread.", e);
        }
        cancelClient();
        setState(STATE_NONE);
        participantType = -1;
    }

    /**
     * Stop listening for incoming connections.
     */
    public void stopAccepting()
    {
        if (D)
        {
            Log.d(Constants.TAG, "stop accepting");
        }

        try
        {
            if (acceptThread != null)
            {
                acceptThread.interrupt();
                acceptThread = null;
            }
        }
        catch (Exception e)
        {
            Log.e(Constants.TAG, "Exception happen during stoping accept thread.", e);
        }
        setState(STATE_NONE);
        participantType = -1;
        cancelServer();
    }

    /**
     * Stop all threads
     */
    public synchronized void stop()
    {
        if (D)
        {
            Log.d(Constants.TAG, "stop all thread");
        }
        stopReading();
        stopAccepting();
    }

    /**
     * Initiate a connection to a remote device.
     * 
     * @param deviceAddress
     *            The address of the BluetoothDevice to connect
     */
    public synchronized void connect(String deviceAddress)
    {
        // A held socket makes this a no-op, so the caller must stop() before connecting elsewhere.
        if (clientSocket != null)
        {
            if (D)
            {
                Log.d(Constants.TAG, "Already connected to : " + clientSocket.getRemoteDevice().getAddress());
            }
        }
        else
        {

            if (D)
            {
                Log.d(Constants.TAG, "try connect to: " + deviceAddress);
            }

            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            // Listening stops first so this side does not also accept the peer's incoming link;
            // the state passes NONE then CONNECTING.
            stopAccepting();
            setState(STATE_CONNECTING);

            try
            {
                // Get a BluetoothSocket for a connection with the
                // given BluetoothDevice
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(MY_UUID);

                // Always cancel discovery because it will slow down a connection
                bluetoothAdapter.cancelDiscovery();

                // The socket is not connected yet, so false makes the private overload call
                // connect() itself.
                connect(socket, device, false);

            }
            catch (IOException e)
            {
                Log.e(Constants.TAG, "Failed to connect:", e);
                // Reached when the RFCOMM socket cannot be created; state goes to NONE and a toast
                // message is posted.
                connectionFailed();
            }

        }
    }

    /**
     * Set up the client streams of a Bluetooth connection
     * 
     * @param socket
     *            The BluetoothSocket on which the connection is made
     * @param device
     *            The BluetoothDevice that has been connected
     * @param isConnected
     *            true if the socket was accepted by the server, false if it still has to connect
     */
    private synchronized void connect(BluetoothSocket socket, BluetoothDevice device, boolean isConnected)
    {
        if (clientSocket != null)
        {
            if (D)
            {
                Log.d(Constants.TAG, "Already connected to : " + clientSocket.getRemoteDevice().getAddress());
            }
        }
        else
        {

            try
            {
                // Assigned before connecting so the catch below can close it and so the accept
                // loop sees a held link.
                clientSocket = socket;

                // Outgoing links make this side the client (participantType 1, CONNECTED); an
                // accepted socket is already connected, making it the server (0, ACCEPTED).
                if (!isConnected)
                {
                    clientSocket.connect();
                    participantType = 1;
                    setState(STATE_CONNECTED);
                }
                else
                {
                    participantType = 0;
                    setState(STATE_ACCEPTED);
                }

                // Get the BluetoothSocket input and output streams
                clientInStream = clientSocket.getInputStream();
                clientOutStream = clientSocket.getOutputStream();

                if (D)
                {
                    Log.d(Constants.TAG, "Connected succesfuly: " + device.getAddress());
                }

                // Send the name of the connected device back to the UI Activity
                Message msg = bluetoothHandler.obtainMessage(MESSAGE_DEVICE_NAME);
                Bundle bundle = new Bundle();
                bundle.putString(DEVICE_NAME, device.getName());
                msg.setData(bundle);
                bluetoothHandler.sendMessage(msg);
            }
            catch (IOException e)
            {
                Log.e(Constants.TAG, "Failed to connect:", e);
                // After the failure message the socket is closed and nulled, so a later connect
                // attempt is not refused as already connected.
                connectionFailed();
                try
                {
                    if (clientSocket != null)
                    {
                        clientSocket.close();
                    }
                    clientSocket = null;
                }
                catch (IOException e2)
                {
                    Log.e(Constants.TAG, "unable to close() socket during connection failure", e2);
                }
            }
        }
    }

    /**
     * Writes the whole array and flushes; the same array is echoed to the handler as
     * MESSAGE_WRITE. With no output stream it only logs, and an IOException posts a
     * lost-connection toast.
     */
    public void write(byte[] out)
    {
        if (clientOutStream == null)
        {
            Log.e(Constants.TAG, "Client output stream is null");
        }
        else
        {
            try
            {
                clientOutStream.write(out);
                clientOutStream.flush();
                // Share the sent message back to the UI Activity
                bluetoothHandler.obtainMessage(MESSAGE_WRITE, -1, -1, out).sendToTarget();
            }
            catch (IOException e)
            {
                Log.e(Constants.TAG, "Exception during write", e);
                connectionLost();
            }
        }
    }

    public int read(byte[] in)
    {
        // Passing false lets this call wait for a running ReadThread instead of competing with it
        // for the stream.
        return read(in, false);
    }

    /**
     * Returns -100 with no stream or on failure, else the stream's count (-1 at end of stream).
     * Example: a ReadThread got 10 bytes and the caller passes an 8-byte array, so 8 is returned
     * and 8 bytes copied; if the thread got -100, min gives -100 and max(-100, 0) copies nothing.
     */
    public int read(byte[] in, boolean fromThread)
    {
        // -100 signals that nothing was read from the stream
        int bytes = -100;
        if (clientInStream == null)
        {
            Log.e(Constants.TAG, "Client intput stream is null");
        }
        else
        {

            try
            {
                Log.d(Constants.TAG, "Try to read message from client");

                // Read once into a local because stopReading may null the field from another
                // thread.
                ReadThread thread = readThread;
                // The ReadThread passes true so it reads the stream directly rather than joining
                // itself.
                if (fromThread || thread == null || thread.status != READING)
                {
                    bytes = clientInStream.read(in);
                }
                else
                {
                    // Wait for the running read thread and take its count and as much of its data
                    // as the caller's array holds
                    thread.join();
                    bytes = Math.min(thread.bytes, in.length);
                    System.arraycopy(thread.data, 0, in, 0, Math.max(bytes, 0));
                }

                Log.d(Constants.TAG, "Message from client: " + new String(in));
            }
            catch (IOException e)
            {
                Log.e(Constants.TAG, "disconnected", e);
                connectionLost();
            }
            catch (InterruptedException e)
            {
                // Raised when the waiting caller's thread is interrupted during join, which is
                // then reported like a lost link.
                Log.e(Constants.TAG, "read thread interupted", e);
                connectionLost();
            }
        }
        return bytes;
    }

    /**
     * Synchronized so two callers cannot both see no active thread; after a thread finishes and
     * resets its status, the next call starts a new one.
     */
    public synchronized void readAsynch()
    {
        if (readThread != null && readThread.status == READING)
        {
            Log.d(Constants.TAG, "Reading thread is already read data.");
        }
        else
        {
            // Create the thread to handle reading operation; it counts as reading from the start,
            // so a second call before its run() begins does not start another
            readThread = new ReadThread();
            readThread.status = READING;
            readThread.start();
        }
    }

    /**
     * Performs a single read per thread; data, status and bytes are public so read() can take them
     * after join.
     */
    private class ReadThread extends Thread
    {
        public byte[] data;
        public int status = 0;
        public int bytes = -100;

        public ReadThread()
        {
            setName("ConnctedThread-" + System.currentTimeMillis());
            if (D)
            {
                Log.d(Constants.TAG, "create: " + this.getName());
            }
        }

        @Override
        public void run()
        {
            try
            {
                Log.d(Constants.TAG, "BEGIN reading:" + this.getName());
                // Only logs; read then returns -100 if there is no input stream.
                if (clientSocket == null)
                {
                    Log.d(Constants.TAG, "Device is not connected");
                }
                data = new byte[4096];
                status = READING;
                // True marks this as the reading thread itself, avoiding the join path.
                bytes = read(data, true);
                // -100 means no stream or a failed read; an end-of-stream -1 is still posted, with
                // arg1 of -1.
                if (bytes != -100)
                {
                    // Send the obtained bytes to the UI Activity
                    bluetoothHandler.obtainMessage(MESSAGE_READ, bytes, -1, data).sendToTarget();
                }
                else
                {
                    Log.d(Constants.TAG, "Nothing read from thread");
                }
            }
            finally
            {
                // Resetting in finally lets readAsynch start a new thread and makes read() go to
                // the stream directly.
                status = 0;
            }
        }
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed()
    {
        // Send a failure message back to the Activity
        setState(STATE_NONE);
        participantType = -1;

        Message msg = bluetoothHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Unable to connect device");
        msg.setData(bundle);
        bluetoothHandler.sendMessage(msg);
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost()
    {
        // Send a failure message back to the Activity
        setState(STATE_NONE);
        participantType = -1;

        Message msg = bluetoothHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Device connection was lost");
        msg.setData(bundle);
        bluetoothHandler.sendMessage(msg);
    }

    /**
     * This thread runs while listening for incoming connections. It behaves like a server-side client. It runs until a
     * connection is accepted (or until cancelled).
     */
    private class AcceptThread extends Thread
    {
        public AcceptThread()
        {
            try
            {
                serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            }
            catch (IOException e)
            {
                Log.e(Constants.TAG, "listen() failed", e);
            }
        }

        /**
         * Each pass blocks in accept(). Example: state LISTEN, a peer arrives, connect(..., true)
         * sets clientSocket and the loop ends; if that connect fails, state is NONE, the socket is
         * cleared and later peers are closed.
         */
        public void run()
        {
            setName("AcceptThread - " + System.currentTimeMillis());
            if (D)
            {
                Log.d(Constants.TAG, "BEGIN acceptThread - " + getName());
            }
            BluetoothSocket socket = null;

            // Listen to the server socket if we're not connected
            while (clientSocket == null)
            {
                try
                {
                    Log.d(Constants.TAG, "START listnen - " + getName());
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    if (serverSocket == null)
                    {
                        Log.e(Constants.TAG, "accept() failed server socket is null");
                        break;
                    }
                    socket = serverSocket.accept();
                    if (D)
                    {
                        Log.d(Constants.TAG, "ACCEPT client socket - " + getName());
                    }
                }
                catch (IOException e)
                {
                    Log.e(Constants.TAG, "accept() failed", e);
                    break;
                }

                // If a connection was accepted
                if (socket != null)
                {
                    // Holding the outer monitor keeps the state check and handoff from
                    // interleaving with start, connect or stop.
                    synchronized (BackportBluetoothAccessImpl.this)
                    {
                        switch (state)
                        {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                if (D)
                                {
                                    Log.d(Constants.TAG, "ACCEPT device - " + getName() + ": "
                                            + socket.getRemoteDevice().getAddress());
                                }
                                connect(socket, socket.getRemoteDevice(), true);
                                break;
                            case STATE_NONE:
                            case STATE_CONNECTED:
                                // Either not ready or already connected. Terminate new socket.
                                try
                                {
                                    socket.close();
                                }
                                catch (IOException e)
                                {
                                    Log.e(Constants.TAG, "Could not close unwanted socket", e);
                                }
                                break;
                        }
                    }
                }
            }
            Log.i(Constants.TAG, "END mAcceptThread");

        }
    }

    /**
     * Close the client streams and socket.
     */
    private void cancelClient()
    {
        try
        {
            if (clientInStream != null)
            {
                clientInStream.close();
            }
        }
        catch (IOException e)
        {
            Log.e(Constants.TAG, "close() of client input stream failed", e);
        }
        finally
        {
            clientInStream = null;
        }

        try
        {
            if (clientOutStream != null)
            {
                clientOutStream.close();
            }
        }
        catch (IOException e)
        {
            Log.e(Constants.TAG, "close() of client output stream failed", e);
        }
        finally
        {
            clientOutStream = null;
        }

        try
        {
            if (clientSocket != null)
            {
                clientSocket.close();
            }
        }
        catch (IOException e)
        {
            Log.e(Constants.TAG, "close() of connect socket failed", e);
        }
        finally
        {
            clientSocket = null;
        }

        setState(STATE_NONE);
        participantType = -1;
    }

    /**
     * Close the server socket. It stops to listen for incomming connection.
     */
    private void cancelServer()
    {
        try
        {
            if (serverSocket != null)
            {
                serverSocket.close();
            }
        }
        catch (IOException e)
        {
            Log.e(Constants.TAG, "close() of server failed", e);
        }
        finally
        {
            serverSocket = null;
        }
    }

    /**
     * This and the next four methods pass straight through to the backport adapter.
     */
    public boolean isEnabled()
    {
        return bluetoothAdapter.isEnabled();
    }

    public int getScanMode()
    {
        return bluetoothAdapter.getScanMode();
    }

    public boolean cancelDiscovery()
    {
        return bluetoothAdapter.cancelDiscovery();
    }

    public boolean isDiscovering()
    {

        return bluetoothAdapter.isDiscovering();
    }

    public boolean startDiscovery()
    {
        return bluetoothAdapter.startDiscovery();
    }

    @Override
    public BluetoothDeviceInfo create(Parcelable btDevice)
    {
        // The Parcelable must be a backport BluetoothDevice, or the cast throws
        // ClassCastException.
        BluetoothDevice device = (BluetoothDevice) btDevice;
        return new BluetoothDeviceInfo(device.getName(), device.getAddress(), device.getBondState());
    }

    @Override
    public HashSet<BluetoothDeviceInfo> getPairedDevices()
    {
        // Builds a new set on each call from the adapter's bonded devices.
        HashSet<BluetoothDeviceInfo> info = new HashSet<BluetoothDeviceInfo>();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
        {
            info.add(new BluetoothDeviceInfo(device.getName(), device.getAddress(), device.getBondState()));
        }
        return info;

    }

    public boolean isBluetoothAvailable()
    {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}
