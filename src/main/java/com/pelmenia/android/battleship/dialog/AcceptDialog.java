/*
 * Asks the user whether to accept an incoming Bluetooth game from the device named in
 * connectedDeviceName, and sends the answer to the peer through the shared default
 * BluetoothAccess. Accepting sets gameMode to 1, writes the accept message, shows a toast and
 * opens the game screen. Rejecting, either by the no button or by releasing Back, writes the
 * reject message, restarts the Bluetooth access and reopens the device list.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.activity.BluetoothDeviceListActivity;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.utils.NavigationUtils;
import com.pelmenia.android.battleship.utils.ToastUtils;

public class AcceptDialog extends UserDialog {

	/**
	 * Read only in preperare and in the accept handler, so a caller must assign it before show()
	 * for the message and the toast to name the device.
	 */
	public String connectedDeviceName;

	private BluetoothAccess bluetoothAccess;

	public AcceptDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
		bluetoothAccess = BluetoothAccess.getDefaultAccess();
	}

	@Override
	protected void preperare() {
		String acceptMessage = cntx.getString(R.string.dialog_accept_connection, connectedDeviceName);
		TextView text = ((TextView) findViewById(R.id.accept_device_name));
		text.setText(acceptMessage);
		yesBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mark that it was accept connection and that we are in gaming mode
				Options.getInstance().gameMode = 1;
				bluetoothAccess.write(Constants.MESSAGE_USER_ACCEPT.getBytes());
				ToastUtils.showToast(cntx, "Connected to " + connectedDeviceName);
				NavigationUtils.navigate(cntx, BattleShipAct.class.getName());
				cancel();
			}
		});
		// Replaces the plain cancel() listener that UserDialog.show puts on noBt, because
		// preperare runs after it and a rejection must also notify the peer.
		noBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultNo();
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes Back on press so the default Dialog Back handling never runs; the rejection
		// itself happens on release in onKeyUp.
		return KeyEvent.KEYCODE_BACK == event.getKeyCode() ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			resultNo();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void resultNo() {
		// The reject message is written before stop() is called; stop() and start() then reset the
		// shared access.
		bluetoothAccess.write(Constants.MESSAGE_USER_REJECTED.getBytes());
		bluetoothAccess.stop();
		bluetoothAccess.start();
		goToDeviceList();
		cancel();
	}

	private void goToDeviceList() {
		// Uses request code 1, the same code GameModeDialog uses for this list; cntx must be an
		// Activity or the cast fails.
		Intent serverIntent = new Intent(cntx, BluetoothDeviceListActivity.class);
		((Activity) cntx).startActivityForResult(serverIntent, 1);
	}

}
