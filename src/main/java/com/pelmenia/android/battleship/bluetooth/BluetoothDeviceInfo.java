/*
 * Holds a remote device's name, address and bond state, with equality and hashing by address alone
 * so device lists can drop repeats.
 */
package com.pelmenia.android.battleship.bluetooth;

/**
 * Name, address and bond state of a remote device, independent of the Bluetooth library in use.
 * The statics are filled by the access implementation from its library's constants.
 */
public class BluetoothDeviceInfo {

	public static String EXTRA_DEVICE;
	public static String ACTION_FOUND;
	public static int BOND_BONDED;

	public final String name;
	public final String address;
	public final int bondState;

	public BluetoothDeviceInfo(String name, String address, int bondState) {
		this.name = name;
		this.address = address;
		this.bondState = bondState;
	}

	/**
	 * Devices are the same when their addresses are.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BluetoothDeviceInfo)) {
			return false;
		}
		String other = ((BluetoothDeviceInfo) o).address;
		// Two infos that both have a null address count as equal, and hashCode gives them both 0,
		// so the two methods stay consistent.
		return address == null ? other == null : address.equals(other);
	}

	@Override
	public int hashCode() {
		return address == null ? 0 : address.hashCode();
	}
}
