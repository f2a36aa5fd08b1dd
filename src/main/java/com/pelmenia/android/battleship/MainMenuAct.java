/*
 * Main menu screen: onCreate wires the New Game, Options and ad buttons and loads bitmaps. onStart
 * reloads Options from preferences, enables Continue only when a saved game exists, and staggers
 * the button animations. When Bluetooth is available, onStart stops the shared Bluetooth access
 * and may reopen the game mode dialog. onActivityResult drives the Bluetooth handshake after the
 * device list returns, then either starts a Bluetooth game, reopens the device list or asks the
 * user to accept a connection.
 */
package com.pelmenia.android.battleship;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.pelmenia.android.battleship.activity.BattleShipAct;
import com.pelmenia.android.battleship.activity.BluetoothDeviceListActivity;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.dialog.AcceptDialog;
import com.pelmenia.android.battleship.dialog.GameModeDialog;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.listners.AdButtonListner;
import com.pelmenia.android.battleship.listners.BackgroundButtonListner;
import com.pelmenia.android.battleship.listners.ContinueButtonListener;
import com.pelmenia.android.battleship.listners.MainMenuButtonListener;
import com.pelmenia.android.battleship.ui.BitmapHolder;
import com.pelmenia.android.battleship.utils.NavigationUtils;
import com.pelmenia.android.battleship.utils.ToastUtils;

public class MainMenuAct extends ClosableActivity {

	private GameModeDialog newGameModeDialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Runs before any other setup so later log calls use the resource tag.
		Constants.TAG = this.getString(R.string.log_tag);

		Button btnNew = (Button) findViewById(R.id.btn_new_game);
		btnNew.setOnClickListener(new MainMenuButtonListener(this,
				Constants.ACTION_NEW_GAME));

		btnNew.setOnTouchListener(new BackgroundButtonListner(
				R.drawable.ui_btn_new_game, R.drawable.ui_btn_new_game_cl));

		Button btnOptions = (Button) findViewById(R.id.btn_options);
		btnOptions.setOnClickListener(new MainMenuButtonListener(this,
				Constants.ACTION_OPTIONS));

		btnOptions.setOnTouchListener(new BackgroundButtonListner(
				R.drawable.ui_btn_settings, R.drawable.ui_btn_settings_cl));

		Button btnAd = (Button) findViewById(R.id.btn_ad);
		btnAd.setOnClickListener(new AdButtonListner(this));

		btnAd.setOnTouchListener(new BackgroundButtonListner(
				R.drawable.ui_btn_ad, R.drawable.ui_btn_ad_cl));

		// Bitmaps are initialised once per creation, after the buttons are wired.
		BitmapHolder.init(this);

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Reloaded on every start so settings changed elsewhere show up when returning to the
		// menu.
		SharedPreferences pref = this.getSharedPreferences(Constants.APP_PREF,
				0);
		Options opts = Options.getInstance();

		opts.load(pref);

		Button btnCont = (Button) findViewById(R.id.btn_continue);
		ContinueButtonListener listner = new ContinueButtonListener(this);

		btnCont.setOnClickListener(listner);
		btnCont.setOnTouchListener(new BackgroundButtonListner(
				R.drawable.ui_btn_continue, R.drawable.ui_btn_continue_cl));

		// A disabled Continue button also gets the disabled drawable, since the touch listener
		// only swaps the normal and pressed images.
		if (GameState.isSaved(this)) {
			btnCont.setEnabled(true);
			btnCont.setBackgroundResource(R.drawable.ui_btn_continue);
		} else {
			btnCont.setEnabled(false);
			btnCont.setBackgroundResource(R.drawable.ui_btn_continue_disabled);
		}

		startButtonAnimation();

		if (BluetoothAccess.isAvailable()) {
			// Registers btHandler with the shared access and stops any running session each time
			// the menu becomes visible.
			BluetoothAccess access = BluetoothAccess.getDefaultAccess(btHandler);
			access.stop();
			
			Intent intent = getIntent();
			// getInt returns 0 when the key is absent, which is ACTION_NEW_GAME, so only an
			// explicit restart extra opens the dialog.
			if (intent.getExtras() != null && Constants.ACTION_RESTART_BT_NEW_GAME == intent
					.getExtras()
					.getInt(Constants.ACTION_RESTART_BT_NEW_GAME_KEY)) {

				// Created lazily and reused across later onStart calls.
				if (newGameModeDialog == null) {
					newGameModeDialog = new GameModeDialog(this, null,
							R.layout.dialog_game_type);
				}
				newGameModeDialog.show();
			}
		}
	}

	private void startButtonAnimation() {
		// Each following button starts its animation a bit later
		long offsetInc = 100;
		// Offsets grow by offsetInc per button: Continue waits 100 ms, Options 200 ms, the ad
		// button 300 ms, and New Game starts with none.
		long offset = 1;
		Button myButton = (Button) findViewById(R.id.btn_new_game);
		;

		// Load the animation like this
		Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.button_move_anim);

		myButton.startAnimation(myFadeInAnimation);

		myButton = (Button) findViewById(R.id.btn_continue);
		myFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.button_move_anim);

		myFadeInAnimation.setStartOffset(offset * offsetInc);
		offset++;
		myButton.startAnimation(myFadeInAnimation);

		myButton = (Button) findViewById(R.id.btn_options);
		myFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.button_move_anim);

		myFadeInAnimation.setStartOffset(offset * offsetInc);
		offset++;
		myButton.startAnimation(myFadeInAnimation);

		myButton = (Button) findViewById(R.id.btn_ad);
		myFadeInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.button_move_anim);

		myFadeInAnimation.setStartOffset(offset * offsetInc);
		offset++;
		myButton.startAnimation(myFadeInAnimation);

	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 comes from goToDeviceList; code 2 is handled as the answer to a
			// request to enable Bluetooth.
			switch (requestCode) {
			case 1:
				// When DeviceListActivity returns with a device to connect
				if (resultCode == Activity.RESULT_OK) {
	                String address = data.getExtras()
	                        .getString(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
	                BluetoothAccess bluetoothAccess = BluetoothAccess.getDefaultAccess();
	                // Attempt to connect to the device
	                bluetoothAccess.connect(address);

	                // Only when getState returns 3 does the code wait for the peer's reply before
	                // choosing where to go.
	                if (bluetoothAccess.getState() == 3) {
	                	if (Constants.debug) {
						  Log.d(Constants.TAG, address);
	                	}
	                  // Four bytes are enough for the two-character accept and reject strings.
	                  byte[] dataFromServer = new byte[4];
	                  int bytes = bluetoothAccess.read(dataFromServer);

	                  if (bytes == -100) {
	                	  // we lost connection we have to retry
	  					  goToDeviceList();
	                  } else {
	                	  // Decodes only the bytes actually read, using the platform default
	                	  // charset.
	                	  String str = new String(dataFromServer, 0, bytes);
		                  if (Constants.MESSAGE_USER_ACCEPT.equals(str)) {
		                    // The Bluetooth mode is stored in the shared Options before
		                    // navigating, so isSingleGameMode returns false afterwards.
		                    Options.getInstance().gameMode = Constants.MODE_BLUETOOTH;
		                    NavigationUtils.navigate(MainMenuAct.this, BattleShipAct.class.getName());
	                	  } else {
							// do it again....
							bluetoothAccess.stop();
							// Any reply other than the accept string restarts the access and sends
							// the user back to pick a device.
							bluetoothAccess.start();
							goToDeviceList();
		                  }
	                  }
	                } else if (bluetoothAccess.getState() == 4) {
	                	// an incoming connection: ask the user whether to accept it
	                	goToAcceptDialog(data.getExtras().getString(
	    						"device_name"));
				  } else {
					  goToDeviceList();
	                }
				}
				// Checked separately from RESULT_OK, so a confirm result from the device list also
				// opens the accept dialog.
				if (resultCode == BluetoothDeviceListActivity.RESULT_CODE_CONFIRM) {
					goToAcceptDialog(data.getExtras().getString(
							"device_name"));
				}
				break;
			case 2:
				// When the request to enable Bluetooth returns
				if (resultCode == Activity.RESULT_OK) {
					// Bluetooth is now enabled, so pick a device
					goToDeviceList();
				} else {
					// User did not enable Bluetooth or an error occured
					if (Constants.debug) {
					  Log.d(Constants.TAG, "BT not enabled");
					}
					ToastUtils.showToast(this, R.string.bt_not_enabled);
				}
			}
	}

	/**
	 * Builds a new accept dialog each time and passes it the device name before showing it.
	 */
	private void goToAcceptDialog(String deviceName) {
		AcceptDialog acceptDialog = new AcceptDialog(this,
				null, R.layout.dialog_accept);
		acceptDialog.connectedDeviceName = deviceName;
		acceptDialog.show();

	}

	/**
	 * Given to BluetoothAccess in onStart; a message with what 5 shows its "toast" string, and any
	 * other code is ignored.
	 */
	private Handler btHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				ToastUtils.showToast(MainMenuAct.this, msg.getData().getString(
						"toast"));
				break;
			}
		}
	};

	private void goToDeviceList() {
		// Request code 1 routes the result back to the first case of onActivityResult.
		Intent serverIntent = new Intent(this,  BluetoothDeviceListActivity.class);
		startActivityForResult(serverIntent, 1);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
