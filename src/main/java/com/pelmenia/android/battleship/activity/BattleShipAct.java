/*
 * Builds or restores a game, attaches it to the screen and, in a two-phone game, to Bluetooth
 * reads. onCreate either reads back a saved single game or creates a new one, gives it a fresh
 * UIController and hands the GameProcess to the GameView. The lifecycle methods then pause the
 * game thread through ThreadStatus and save the state. btHandler writes the other player's fleet
 * into gameProcess.computerModel and uses the current status to decide who fires first. It
 * therefore relies on onCreate having set gameProcess before the first message arrives.
 */
package com.pelmenia.android.battleship.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.dialog.ContinueDialog;
import com.pelmenia.android.battleship.dialog.ExitDialog;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.game.ThreadStatus;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.ShipLocator;
import com.pelmenia.android.battleship.strategy.BluetoothFireStrategy;
import com.pelmenia.android.battleship.strategy.FireStrategy;
import com.pelmenia.android.battleship.strategy.StrategyLevel1;
import com.pelmenia.android.battleship.strategy.StrategyLevel2;
import com.pelmenia.android.battleship.ui.UIController;
import com.pelmenia.android.battleship.utils.ToastUtils;
import com.pelmenia.android.battleship.view.GameView;

/**
 * Game screen. A single game is saved when the screen is left and restored on the next start; a
 * Bluetooth game receives the other player's field through the Bluetooth handler.
 */
public class BattleShipAct extends Activity {

	private GameProcess gameProcess;

	/**
	 * Bluetooth messages: the other player's field ("uf" + GameState text) and lost connections.
	 */
	private Handler btHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BluetoothAccess.MESSAGE_READ:
				// msg.arg1 carries the number of bytes read, so only that prefix of the buffer is
				// decoded; bytes past it are not part of this message.
				String data = new String((byte[]) msg.obj, 0, msg.arg1);
				if (data.startsWith(Constants.MESSAGE_USER_FIELD)) {
					GameModel model = GameState.createGameModel(data.substring(Constants.MESSAGE_USER_FIELD.length()));
					// GameState builds the model from text alone, so the received fleet is marked
					// here as the opponent's.
					model.isUserModel = false;
					gameProcess.computerModel = model;
					// During placement the received field only fixes the firing order. If this
					// phone had already pressed GO and was waiting, the battle starts now and the
					// painter is set up with both boards.
					if (gameProcess.status == Constants.STATUS_SHIP_LOCATION) {
						// The other player pressed GO first, so it fires first.
						gameProcess.isUserTurn = false;
					} else if (gameProcess.status == Constants.STATUS_STARTED_WAIT_USER) {
						gameProcess.status = Constants.STATUS_STARTED;
						gameProcess.uiController.initPainter(gameProcess.userModel, model, gameProcess.status);
						gameProcess.drawComputerModel(-1);
					}
				}
				break;
			case BluetoothAccess.MESSAGE_TOAST:
				ToastUtils.showToast(BattleShipAct.this, msg.getData().getString(BluetoothAccess.TOAST));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		Options options = Options.getInstance();
		// Only single games are read back from storage. When readState finds nothing and returns
		// null, a new game is built below.
		if (options.isSingleGameMode()) {
			gameProcess = GameState.readState(this);
		}
		if (gameProcess == null) {
			gameProcess = createGame(options);
		}

		// A new UIController is made on every start, restored games included, because it holds
		// this instance's sound, vibration and ad view settings.
		UIController uiController = new UIController(this);
		uiController.playSound = options.sound;
		if (options.vibrate) {
			uiController.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		uiController.adView = findViewById(R.id.ad_view);
		gameProcess.uiController = uiController;
		((GameView) findViewById(R.id.game_view)).initGameProcess(gameProcess);

		// The shared access gets this activity's handler before reading starts, so even the first
		// message reaches btHandler.
		if (!options.isSingleGameMode()) {
			BluetoothAccess access = BluetoothAccess.getDefaultAccess();
			access.bluetoothHandler = btHandler;
			access.readAsynch();
		}
		// The rules appear only while ships are being placed; a game restored mid-battle skips
		// them.
		if (gameProcess.status == Constants.STATUS_SHIP_LOCATION) {
			uiController.showRulesDialog();
		}
	}

	private GameProcess createGame(Options options) {
		// The user's fleet starts in a fixed horizontal layout to be rearranged by hand, while the
		// opponent's fleet is placed at random.
		GameModel userModel = GameModel.createMode(options.gameType, true);
		ShipLocator.locateHorizontal(userModel);
		GameModel computerModel = GameModel.createMode(options.gameType, false);
		ShipLocator.locateShuffled(computerModel);

		FireStrategy strategy;
		// A Bluetooth game uses BluetoothFireStrategy, GAME_LEVEL_0 uses StrategyLevel1 and any
		// other level uses StrategyLevel2. Each strategy aims at the user's model.
		if (!options.isSingleGameMode()) {
			strategy = new BluetoothFireStrategy(userModel);
		} else if (options.computerLevel == Constants.GAME_LEVEL_0) {
			strategy = new StrategyLevel1(userModel);
		} else {
			strategy = new StrategyLevel2(userModel);
		}
		return new GameProcess(strategy, userModel, computerModel);
	}

	@Override
	public void onBackPressed() {
		new ExitDialog(this, gameProcess, R.layout.dialog_exit).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Options.getInstance().isSingleGameMode()) {
			// The pause flag stops the game thread while the screen is hidden. A finished game is
			// not saved, so the menu will not offer to continue it.
			ThreadStatus.pause = true;
			if (gameProcess.status != Constants.STATUS_FINISHED) {
				GameState.saveState(this, gameProcess);
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (Options.getInstance().isSingleGameMode()) {
			// In a single game, coming back to the screen asks the player whether to continue
			// instead of resuming at once.
			new ContinueDialog(this, gameProcess, R.layout.dialog_continue).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound players held by this game's UIController once the activity is gone.
		gameProcess.uiController.releaseSounds();
	}
}
