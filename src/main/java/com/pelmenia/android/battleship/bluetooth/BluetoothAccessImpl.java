package com.pelmenia.android.battleship.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

/**
 * Bluetooth connection manager. This class implements bluetooth connection
 * mechanism. one device play role as server, and another as a client.
 * 
 */
public class BluetoothAccessImpl extends BluetoothAccess {
	/**
	 * Stored into ReadThread.status while a read is in progress; read() and readAsynch() compare
	 * status against the literal 1, so this must stay 1.
	 */
	private static int READING = 1;

	// Member fields
	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
			.getDefaultAdapter();
	private BluetoothServerSocket serverSocket;
	private InputStream clientInStream;
	private OutputStream clientOutStream;
	private BluetoothSocket clientSocket;

	private AcceptThread acceptThread;
	private ReadThread readThread;

	public static boolean isAvailable() {
		return (BluetoothAdapter.getDefaultAdapter() != null);
	}

	/**
	 * Copies the platform Bluetooth constants into the portable fields of the base class and of
	 * BluetoothDeviceInfo, so callers never touch android.bluetooth directly.
	 */
	public BluetoothAccessImpl() {
		state = 0;
		participantType = -1;
		// Scan Mode
		SCAN_MODE_CONNECTABLE_DISCOVERABLE = BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
		// Extras
		EXTRA_DISCOVERABLE_DURATION = BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION;
		EXTRA_SCAN_MODE = BluetoothAdapter.EXTRA_SCAN_MODE;

		// Intent strings
		ACTION_REQUEST_ENABLE = BluetoothAdapter.ACTION_REQUEST_ENABLE;
		ACTION_REQUEST_DISCOVERABLE = BluetoothAdapter
				.ACTION_REQUEST_DISCOVERABLE;
		ACTION_DISCOVERY_FINISHED = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
		ACTION_SCAN_MODE_CHANGED = BluetoothAdapter.ACTION_SCAN_MODE_CHANGED;

		BluetoothDeviceInfo.EXTRA_DEVICE = android.bluetooth.BluetoothDevice.EXTRA_DEVICE;
		BluetoothDeviceInfo.BOND_BONDED = android.bluetooth.BluetoothDevice.BOND_BONDED;
		BluetoothDeviceInfo.ACTION_FOUND = android.bluetooth.BluetoothDevice.ACTION_FOUND;
	}

	/**
	 * Start AcceptThread to begin a session in listening (server) mode.
	 */
	@Override
	public synchronized void start() {
		Log.d(Constants.TAG, "start");
		// Closes any earlier AcceptThread and server socket first, so only one listener holds the
		// service record at a time.
		this.stopAccepting();
		// Start the thread to listen on a BluetoothServerSocket
		acceptThread = new AcceptThread();
		acceptThread.start();
		// State 1 is listening; AcceptThread only takes incoming sockets while state is 1 or 2.
		setState(1);
	}

	@Override
	public void stopReading() {
		Log.d(Constants.TAG, "stop reading");

		try {
			if (readThread != null) {
				readThread.interrupt();
				readThread = null;
			}
		} catch (Exception ex) {
			Log.e(Constants.TAG, "Exception happen during stoping  reading thread.",
					ex);
		}
		// cancelClient resets state to 0 and participantType to -1 as well, so the two lines after
		// it repeat that reset.
		this.cancelClient();
		setState(0);
		participantType = -1;
	}

	@Override
	public void stopAccepting() {
		Log.d(Constants.TAG, "stop accepting");

		try {
			if (acceptThread != null) {
				acceptThread.interrupt();
				acceptThread = null;
			}
		} catch (Exception ex) {
			Log.e(Constants.TAG, "Exception happen during stoping accept thread.",
					ex);
		}

		setState(0);
		participantType = -1;
		// Closing the server socket is what unblocks a pending accept(); interrupt() alone does
		// not end it, and the thread then leaves its loop through the IOException.
		cancelServer();
	}

	@Override
	public synchronized void stop() {
		Log.d(Constants.TAG, "stop all thread");
		this.stopReading();
		this.stopAccepting();
	}

	/**
	 * Connect as a client to a remote device.
	 * 
	 * @param deviceAddress
	 *            The address of the BluetoothDevice to connect
	 */
	@Override
	public synchronized void connect(String deviceAddress) {
		// Already connected, nothing to do
		if (clientSocket != null) {
			Log.d(Constants.TAG,
					"Already connected to : "
							+ clientSocket.getRemoteDevice().getAddress());
			return;
		}
		Log.d(Constants.TAG, "try connect to: " + deviceAddress);
		BluetoothDevice device = this.bluetoothAdapter
				.getRemoteDevice(deviceAddress);
		// Stop listening for incoming connections
		this.stopAccepting();
		// State 2 is connecting; an incoming socket can still win while state is 2, because
		// AcceptThread accepts in states 1 and 2.
		setState(2);

		BluetoothSocket connectSocket;
		try {
			connectSocket = device.createRfcommSocketToServiceRecord(MY_UUID);
		} catch (IOException ex) {
			Log.e(Constants.TAG, "Failed to connect:", ex);
			connectionFailed();
			return;
		}

		// Cancel discovery because it will slow down a connection
		this.bluetoothAdapter.cancelDiscovery();

		// Passes false so the private overload calls connect() on the socket itself; a server-side
		// socket arrives already connected.
		this.connect(connectSocket, device, false);
	}

	/**
	 * Set up the client socket and its streams for a Bluetooth connection
	 * 
	 * @param socket
	 *            The BluetoothSocket on which the connection is made
	 * @param device
	 *            The BluetoothDevice that has been connected
	 * @param isServer
	 *            true if the socket was accepted on the server side and is
	 *            already connected.
	 */
	private synchronized void connect(BluetoothSocket socket,
			BluetoothDevice device, boolean isServer) {
		// if we already connect to remote device do nothing
		if (clientSocket != null) {
			Log.d(Constants.TAG,
					"Already connected to : "
							+ clientSocket.getRemoteDevice().getAddress());
			return;
		}
		try {
			// Assigned before connect() so a failure below can close it; on failure it is reset to
			// null, so a later attempt is not taken for "already connected".
			clientSocket = socket;
			if (isServer) {
				// participantType 0 with state 4 marks the accepting side; 1 with state 3 marks
				// the side that dialled out.
				participantType = 0;
				setState(4);
			}
			else {
				clientSocket.connect();
				participantType = 1;
				setState(3);
			}

			// read and write data channels
			clientInStream = clientSocket.getInputStream();
			clientOutStream = clientSocket.getOutputStream();
			Log.d(Constants.TAG, "Connected succesfuly: " + device.getAddress());

			// Send the name of the connected device back to the UI Activity
			Message msg = bluetoothHandler
					.obtainMessage(4);
			Bundle bundle = new Bundle();
			bundle.putString("device_name", device.getName());
			msg.setData(bundle);
			bluetoothHandler.sendMessage(msg);
		} catch (IOException ex) {
			Log.e(Constants.TAG, "Failed to connect:", ex);
			connectionFailed();
			try {
				if (clientSocket != null) {
					clientSocket.close();
				}
				clientSocket = null;
			} catch (IOException ex2) {
				Log.e(Constants.TAG, "unable to close() socket during connection failure",
						ex2);
			}
		}
	}

	/**
	 * Write to client output stream
	 */
	@Override
	public void write(byte[] out) {
		if (clientOutStream == null) {
			Log.e(Constants.TAG, "Client output stream is null");
			return;
		}

		try {
			clientOutStream.write(out);
			clientOutStream.flush();

			// Share the sent message back to the UI Activity
			bluetoothHandler.obtainMessage(3, -1, -1,
					out).sendToTarget();
		} catch (IOException ex) {
			Log.e(Constants.TAG, "Exception during write", ex);
			connectionLost();
		}
	}

	/**
	 * Read from client input stream
	 */
	@Override
	public int read(byte[] in) {
		return read(in, false);
	}

	/**
	 * For synch version of read or read reading from separated thread if
	 * synchronize is false then if separated thread is reading will wait for
	 * it finish his job.
	 * 
	 * @return number of bytes read, or -100 if nothing was read from the stream
	 */
	public int read(byte[] in, boolean synchronize) {
		// -100 is the "nothing read" sentinel that ReadThread checks.
		int bytes = -100;
		if (clientInStream == null) {
			Log.e(Constants.TAG, "Client intput stream is null");
			return bytes;
		}

		try {
			Log.d(Constants.TAG, "Try to read message from client");
			// Without synchronize, a caller waits for a running ReadThread and takes its count and
			// as much of its buffer as `in` holds, instead of competing for the same stream.
			ReadThread thread = readThread;
			if (!synchronize && thread != null && thread.status == 1) {
				// wait untill read thread finish jon.
				thread.join();
				bytes = Math.min(thread.bytes, in.length);
				System.arraycopy(thread.data, 0, in, 0, Math.max(bytes, 0));
			}
			else {
				bytes = clientInStream.read(in);
			}
			Log.d(Constants.TAG, "Message from client: " + new String(in));
			return bytes;
		} catch (IOException ex) {
			Log.e(Constants.TAG, "disconnected", ex);
			connectionLost();
		} catch (InterruptedException ex) {
			Log.e(Constants.TAG, "read thread interupted", ex);
			connectionLost();
		}
		return bytes;
	}

	/**
	 * Read data from remote device from separate thread. Read data is posted as
	 * a read message to bluetoothHandler.
	 */
	@Override
	public synchronized void readAsynch() {
		// Only one ReadThread may read at once; status 1 is set before it starts, so a second
		// call made before it reaches its blocking read does not start another.
		if (readThread != null && readThread.status == 1) {
			// there is already read thread running from previous work
			Log.d(Constants.TAG, "Reading thread is already read data.");
			return;
		}

		// create new read thread
		readThread = new ReadThread();
		readThread.status = READING;
		readThread.start();
	}

	/**
	 * Indicate that the connection attempt failed and notify the UI Activity.
	 */
	private void connectionFailed() {
		setState(0);
		this.participantType = -1;
		// Send a failure message back to the Activity
		Message msg = bluetoothHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		bluetoothHandler.sendMessage(msg);
	}

	/**
	 * Indicate that the connection was lost and notify the UI Activity.
	 */
	private void connectionLost() {
		setState(0);
		this.participantType = -1;
		// Send a failure message back to the Activity
		Message msg = bluetoothHandler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Device connection was lost");
		msg.setData(bundle);
		bluetoothHandler.sendMessage(msg);
	}

	/**
	 * This thread runs while listening for incoming connections. It behaves
	 * like a server-side client. It runs until a connection is accepted (or
	 * until cancelled).
	 */
	private class AcceptThread extends Thread {

		public AcceptThread() {

			// Create a new listening server socket
			try {
				serverSocket = bluetoothAdapter
						.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
			} catch (IOException ex) {
				Log.e(Constants.TAG, "listen() failed", ex);
			}
		}

		@Override
		public void run() {
			// The timestamp in the name tells successive accept threads apart in the log.
			setName("AcceptThread - " + System.currentTimeMillis());
			Log.d(Constants.TAG, "BEGIN acceptThread - " + getName());

			BluetoothSocket rcvClientSocket;

			// Listen to the server socket if we're not connected
			while (clientSocket == null) {
				try {
					Log.d(Constants.TAG, "START listnen - " + getName());

					// This is a blocking call and will only return on a
					// successful connection or an exception
					if (serverSocket != null) {
						rcvClientSocket = serverSocket.accept();
						Log.d(Constants.TAG, "ACCEPT client socket - " + getName());
					} else {
						Log.e(Constants.TAG, "accept() failed server socket is null");
						break;
					}
				} catch (IOException ex) {
					Log.e(Constants.TAG, "accept() failed", ex);
					break;
				}

				// If a connection was accepted
				if (rcvClientSocket != null) {
					// Locks the outer instance so the state check and connect() are atomic with
					// respect to start(), stop() and the public connect().
					synchronized (BluetoothAccessImpl.this) {
						switch (state) {
						case 1:
						case 2:
							// Listening or connecting: take the accepted socket.
							Log.d(Constants.TAG, "ACCEPT device - " + getName() + ": "
									+ rcvClientSocket.getRemoteDevice().getAddress());
							connect(rcvClientSocket, rcvClientSocket.getRemoteDevice(),
									true);
							break;
						case 0:
						// State 3 means a connection is already made on this side, so a late
						// incoming socket is closed rather than left open.
						case 3:
							// Either not ready or already connected. Terminate
							// new socket.
							try {
								rcvClientSocket.close();
							} catch (IOException ex) {
								Log.e(Constants.TAG, "Could not close unwanted socket", ex);
							}
							break;
						default:
							break;
						}
					}
				}
			}

			Log.i(Constants.TAG, "END mAcceptThread");
		}
	}

	/**
	 * One-shot reader: reads once into a fresh 4096-byte buffer and posts it to the handler as
	 * message 2 with the byte count in arg1.
	 */
	private class ReadThread extends Thread {

		public int status = 0;
		public byte[] data;
		public int bytes = -100;

		public ReadThread() {
			this.setName("ConnctedThread-" + System.currentTimeMillis());
			Log.d(Constants.TAG, "create: " + getName());
		}

		@Override
		public void run() {
			try {
				Log.d(Constants.TAG, "BEGIN reading:" + getName());

				if (clientSocket == null) {
					Log.d(Constants.TAG, "Device is not connected");
				}

				data = new byte[4096];
				status = READING;

				// Passes true so read() goes straight to the stream instead of joining this very
				// thread, which would never return.
				bytes = read(data, true);
				if (bytes != -100) {
					// Send the obtained bytes to the UI Activity
					bluetoothHandler
							.obtainMessage(2, bytes, -1,
									data).sendToTarget();
				}
				else
					Log.d(Constants.TAG, "Nothing read from thread");
			} finally {
				// Reset in finally so a failed or interrupted read never leaves status stuck at
				// READING, which would make readAsynch refuse new reads.
				status = 0;
			}
		}
	}

	/**
	 * Close client socket
	 */
	private void cancelClient() {
		// Each resource is closed in its own try so one failure does not keep the others open;
		// finally nulls the field whatever happens.
		try {
			if (clientInStream != null)
				clientInStream.close();
		} catch (IOException ex) {
			Log.e(Constants.TAG, "close() of client input stream failed", ex);
		} finally {
			clientInStream = null;
		}

		try {
			if (clientOutStream != null)
				clientOutStream.close();
		} catch (IOException ex) {
			Log.e(Constants.TAG, "close() of client output stream failed", ex);
		} finally {
			clientOutStream = null;
		}

		try {
			if (clientSocket != null) {
				clientSocket.close();
			}
		} catch (IOException ex) {
			Log.e(Constants.TAG, "close() of connect socket failed", ex);
		} finally {
			clientSocket = null;
		}

		setState(0);
		participantType = -1;
	}

	private void cancelServer() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ex) {
			Log.e(Constants.TAG, "close() of server failed", ex);
		} finally {
			serverSocket = null;
		}
	}

	/******************************************************************************
	 * operations relate to bluetooth device
	 *****************************************************************************/
	@Override
	public boolean isEnabled() {
		return bluetoothAdapter.isEnabled();
	}

	@Override
	public int getScanMode() {
		return bluetoothAdapter.getScanMode();
	}

	@Override
	public boolean cancelDiscovery() {
		return bluetoothAdapter.cancelDiscovery();
	}

	@Override
	public boolean isDiscovering() {
		return bluetoothAdapter.isDiscovering();
	}

	@Override
	public boolean startDiscovery() {
		return bluetoothAdapter.startDiscovery();
	}

	@Override
	public BluetoothDeviceInfo create(Parcelable btDevice) {
		// The caller must pass a BluetoothDevice, for example the EXTRA_DEVICE extra of an
		// ACTION_FOUND intent; any other Parcelable throws ClassCastException.
		BluetoothDevice device = (BluetoothDevice) btDevice;
		return new BluetoothDeviceInfo(device.getName(), device.getAddress(),
				device.getBondState());
	}

	@Override
	public HashSet<BluetoothDeviceInfo> getPairedDevices() {
		// A set, so devices with equal info are listed once; an empty set is returned when no
		// devices are bonded.
		HashSet<BluetoothDeviceInfo> l = new HashSet<BluetoothDeviceInfo>();
		for (BluetoothDevice info : bluetoothAdapter.getBondedDevices()) {
			l.add(new BluetoothDeviceInfo(info.getName(), info.getAddress(), info
					.getBondState()));
		}
		return l;
	}

	/**
	 * Returns true if the Bluetooth is available on the platform, otherwise it
	 * returns false.
	 */
	public boolean isBluetoothAvailable() {
		return (BluetoothAdapter.getDefaultAdapter() != null);
	}
}
