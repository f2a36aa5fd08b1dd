/*
 * Defines the Bluetooth connection contract the game uses and chooses its implementation:
 * getDefaultAccess builds one shared instance, the backport version below SDK level 5 and
 * BluetoothAccessImpl otherwise, and attaches the Handler that receives all messages. Subclasses
 * report progress through setState, which records the state and posts MESSAGE_STATE_CHANGE, while
 * message types and bundle keys are shared constants here. The action and extra fields start
 * without values and must be filled by a subclass constructor before turnOnBlueTooth or
 * ensureDiscoverable run.
 */
package com.pelmenia.android.battleship.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashSet;
import java.util.UUID;

public abstract class BluetoothAccess
{
    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_ACCEPTED = 4;

    /**
     * Match the participantType values set on connecting: 0 for an accepted link, 1 for an
     * outgoing one; -1 means no link.
     */
    public static final int PARTICIPANT_TYPE_SERVER = 0;
    public static final int PARTICIPANT_TYPE_CLIENT = 1;

    /** Guid parameter. */
    public static final UUID MY_UUID = UUID.fromString("409da7d8-8b8f-4fcd-b0be-6e7b8af8aeed");

    /** Name bluetooth parameter. */
    public static final String NAME = Constants.TAG;

    // Message types sent from the handler
    /** Message type. */
    public static final int MESSAGE_STATE_CHANGE = 1;
    /** Message type. */
    public static final int MESSAGE_READ = 2;
    /** Message type. */
    public static final int MESSAGE_WRITE = 3;
    /** Message type. */
    public static final int MESSAGE_DEVICE_NAME = 4;
    /** Message type. */
    public static final int MESSAGE_TOAST = 5;

    /** Key to pass information from handler. */
    public static final String DEVICE_NAME = "device_name";
    /** Key to pass information from handler. */
    public static final String TOAST = "toast";

    /** Intent request code. */
    public static final int REQUEST_CONNECT_DEVICE = 1;
    /** Intent request code. */
    public static final int REQUEST_ENABLE_BT = 2;
    /** Intent request code. */
    public static final int REQUEST_ENABLE_DISCOVERABLE = 3;

    /** Flag to use for logging. */
    protected static final boolean D = true;

    public int participantType;

    private static BluetoothAccess instance;

    /**
     * Only the first call's handler is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static BluetoothAccess getDefaultAccess(Handler handler)
    {
        if (instance == null)
        {
            int version = Integer.parseInt(Build.VERSION.SDK);
            Log.d(Constants.TAG, "os version:" + version);
            if (version < 5)
            {
                instance = new BackportBluetoothAccessImpl();
            }
            else
            {
                instance = new BluetoothAccessImpl();
            }
            instance.bluetoothHandler = handler;
        }
        return instance;
    }

    public static BluetoothAccess getDefaultAccess()
    {
        // A Handler built with no arguments binds to the calling thread's Looper, so a first call
        // from a thread without one fails.
        return instance == null ? getDefaultAccess(new Handler()) : instance;
    }

    /**
     * Checks adapter presence with the same SDK test but without creating the shared instance.
     */
    public static boolean isAvailable()
    {
        int version = Integer.parseInt(Build.VERSION.SDK);
        Log.d(Constants.TAG, "os version:" + version);
        if (version < 5)
        {
            return BackportBluetoothAccessImpl.isAvailable();
        }
        else
        {
            return BluetoothAccessImpl.isAvailable();
        }
    }

    /**
     * Holds one of the STATE_ constants and is read and written under this object's monitor.
     */
    protected int state;

    public Handler bluetoothHandler;

    public abstract void start();

    public abstract void stopReading();

    public abstract void stopAccepting();

    public abstract void stop();

    public abstract void connect(String deviceAddress);

    public abstract void write(byte[] out);

    public abstract int read(byte[] in);

    public abstract void readAsynch();

    public abstract boolean isEnabled();

    public abstract int getScanMode();

    /**
     * These static fields have no initial value; the backport subclass constructor assigns them.
     */
    public static int SCAN_MODE_CONNECTABLE_DISCOVERABLE;

    public static String ACTION_REQUEST_ENABLE;

    public static String ACTION_REQUEST_DISCOVERABLE;

    public static String EXTRA_DISCOVERABLE_DURATION;

    public static String EXTRA_SCAN_MODE;

    public static String ACTION_DISCOVERY_FINISHED;

    public static String ACTION_SCAN_MODE_CHANGED;

    public abstract boolean cancelDiscovery();

    public abstract boolean isDiscovering();

    public abstract boolean startDiscovery();

    public abstract HashSet<BluetoothDeviceInfo> getPairedDevices();

    public abstract BluetoothDeviceInfo create(Parcelable sparc);

    /**
     * Set the current state of the connection.
     * 
     * @param state
     *            An integer defining the current connection state
     */
    protected synchronized void setState(int state)
    {
        if (D)
        {
            Log.d(Constants.TAG, "setState() " + this.state + " -> " + state);
        }
        this.state = state;

        // Give the new state to the Handler so the UI Activity can update
        bluetoothHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState()
    {
        return state;
    }

    /**
     * Returns true only when it launched the enable request, whose result returns to the activity
     * under REQUEST_ENABLE_BT.
     */
    public boolean turnOnBlueTooth(Activity activity)
    {

        boolean isOpening = false;
        if (!isEnabled())
        {
            Intent enableIntent = new Intent(ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            isOpening = true;
        }

        return isOpening;
    }

    public void ensureDiscoverable(Activity activity)
    {
        // Asks for 120 seconds of discoverability with startActivity, so no result code comes
        // back.
        if (getScanMode() != SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        {
            Intent discoverableIntent = new Intent(ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(EXTRA_DISCOVERABLE_DURATION, 120);
            activity.startActivity(discoverableIntent);
        }
    }
}
