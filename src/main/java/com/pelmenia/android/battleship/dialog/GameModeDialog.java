/*
 * Lets the user pick single-player or Bluetooth play. Single sets gameMode to 0 and opens the game
 * screen. When BluetoothAccess.isAvailable() is false, the Bluetooth button is disabled and gets
 * no click listener. Otherwise a click asks the shared access to turn Bluetooth on and opens the
 * device list. Both buttons also get touch listeners with their own pair of drawables.
 */
package com.pelmenia.android.battleship.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.activity.BluetoothDeviceListActivity;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.listners.BackgroundButtonListner;
import com.pelmenia.android.battleship.utils.NavigationUtils;

public class GameModeDialog extends UserDialog {

	private Button single;
	private Button bluetooth;

	public GameModeDialog(Context cntx, GameProcess gameProcess, int layout) {
		super(cntx, gameProcess, layout);
	}

	@Override
	protected void preperare() {
		this.single = (Button) this.findViewById(R.id.btn_dialog_single);
		this.single.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Options.getInstance().gameMode = 0;
				NavigationUtils.navigate((Activity) cntx, BattleShipAct.class.getName());
			}
		});

		this.bluetooth = (Button) this.findViewById(R.id.btn_dialog_bluetooth);
		if (!BluetoothAccess.isAvailable()) {
			this.bluetooth.setEnabled(false);
		} else {

			this.bluetooth.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BluetoothAccess bluetoothAccess = BluetoothAccess.getDefaultAccess();

					// The device list is opened only when turnOnBlueTooth returns false; when it
					// returns true this handler does nothing more.
					if (!bluetoothAccess.turnOnBlueTooth((Activity) cntx)) {

						Intent serverIntent = new Intent(cntx, BluetoothDeviceListActivity.class);
						((Activity) cntx).startActivityForResult(serverIntent, 1);

					}

				}
			});

		}

		addTouchListners();

	}

	private void addTouchListners() {
		// Must run after both findViewById lookups in preperare, or single and bluetooth would
		// still be null here.
		this.single.setOnTouchListener(new BackgroundButtonListner(R.drawable.ui_btn_single, R.drawable.ui_btn_single_cl));
		this.bluetooth.setOnTouchListener(new BackgroundButtonListner(R.drawable.ui_btn_bt, R.drawable.ui_btn_bt_cl));
	}

}
