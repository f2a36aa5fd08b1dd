/*
 * Drives the app's Bluetooth play under Robolectric, from the main menu's mode dialog through the
 * adapter-enable request, the device list, the accept dialog and two whole games over a shadowed
 * RFCOMM socket. The test stands in for the other phone through `say` and `heard`. `say` writes
 * into the feeder that the app reads from. `heard` drains what the app wrote into the output sink.
 * The helpers share the `menu`, `socket`, `view` and `game` fields. `pressBluetooth` fills `menu`,
 * `connect` or `beAsked` fills `socket`, and `startGame` fills `view` and `game`, which `fireAt`
 * then needs, so a test must call them in that order.
 */
package com.pelmenia.android.battleship.activity;

import static com.pelmenia.android.battleship.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.MainMenuAct;
import com.pelmenia.android.battleship.Options;
import com.pelmenia.android.battleship.R;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.dialog.AcceptDialog;
import com.pelmenia.android.battleship.dialog.EndGameDialog;
import com.pelmenia.android.battleship.dialog.GameModeDialog;
import com.pelmenia.android.battleship.game.GameProcess;
import com.pelmenia.android.battleship.game.GameState;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.strategy.BluetoothFireStrategy;
import com.pelmenia.android.battleship.view.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * The other phone is played through Robolectric's Bluetooth shadows: what it says is written to
 * the socket's input feeder, what the app sends is read from its output sink.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothGameTest {

	/**
	 * Address of the simulated peer; the device list hands back this exact string, and
	 * getRemoteDevice turns it into `peer`.
	 */
	private static final String PEER = "00:11:22:33:44:55";

	private BluetoothAdapter adapter;
	private BluetoothDevice peer;
	/**
	 * Built on the first pressBluetooth and kept for the rest of the test, so results and started
	 * activities are all read from one menu instance.
	 */
	private MainMenuAct menu;
	/**
	 * The app's end of the link, either created before connect returns the peer's choice or taken
	 * from the server socket in beAsked.
	 */
	private BluetoothSocket socket;
	private GameView view;
	private GameProcess game;

	@Before
	public void setUp() throws Exception {
		reset();
		adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter on, Bluetooth goes straight to the device list; the first test switches
		// it off to reach the enable request.
		shadowOf(adapter).setEnabled(true);
		peer = adapter.getRemoteDevice(PEER);
		// This name appears in the list entry "Peer\n" plus the address and in the accept dialog's
		// question.
		shadowOf(peer).setName("Peer");
	}

	/** Opens the main menu and presses New game, Bluetooth; returns the request that followed. */
	private ShadowActivity.IntentForResult pressBluetooth() {
		// Only the first call builds the menu and presses New game; later calls press Bluetooth on
		// whatever dialog is latest, so the mode dialog must be showing again by then.
		if (menu == null) {
			menu = Robolectric.buildActivity(MainMenuAct.class).setup().get();
			menu.findViewById(R.id.btn_new_game).performClick();
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bluetooth).performClick();
		// Takes the plain started-activity entry off its queue, so later getNextStartedActivity
		// calls in a test see only what happens after this press.
		shadowOf(menu).getNextStartedActivity();
		// This is the enable request when the adapter is off and the device-list request when it
		// is on.
		return shadowOf(menu).getNextStartedActivityForResult();
	}

	private static String startedClass(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Before writing, waits until the app has nothing unread, so two messages sent back to back,
	 * such as the two shots in the first game test, reach the app as separate reads instead of one
	 * joined string.
	 */
	private void say(String message) throws Exception {
		InputStream appSide = socket.getInputStream();
		waitUntil(() -> {
			try {
				return appSide.available() == 0;
			} catch (IOException e) {
				return false;
			}
		});
		// Write attempts go on for ten seconds at most, with 10 ms pauses, and then the assertion
		// fails the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				// the pipe refuses a write while the app's last reader has ended and no new
				// read has begun
				shadowOf(socket).getInputStreamFeeder().write(message.getBytes());
				return;
			} catch (IOException notReading) {
				assertTrue(System.currentTimeMillis() < end);
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Returns as soon as at least one byte is there and reads everything available in one go, so
	 * two messages the app sent before the call come back concatenated.
	 */
	private String heard() throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		waitUntil(() -> {
			try {
				return sink.available() > 0;
			} catch (IOException e) {
				return false;
			}
		});
		byte[] data = new byte[sink.available()];
		sink.read(data);
		return new String(data);
	}

	/** Chooses the peer in the device list; it answers with the given reply. */
	private void connect(String reply) throws Exception {
		ShadowActivity.IntentForResult list = pressBluetooth();
		// The socket exists and holds the reply before the result reaches the menu, so the answer
		// is already queued when the app reads it.
		socket = peer.createRfcommSocketToServiceRecord(BluetoothAccess.MY_UUID);
		say(reply);
		// The address extra is what the menu acts on; any other value would not match `peer`.
		shadowOf(menu).receiveResult(list.intent, Activity.RESULT_OK,
				new Intent().putExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS, PEER));
	}

	/**
	 * Connects with an accepting peer, checks that BattleShipAct starts in Bluetooth mode, builds
	 * that activity from the very intent the menu sent, and keeps its view and GameProcess.
	 */
	private void startGame() throws Exception {
		connect(Constants.MESSAGE_USER_ACCEPT);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(BattleShipAct.class.getName(), startedClass(intent));
		assertEquals(Constants.MODE_BLUETOOTH, Options.getInstance().gameMode);
		BattleShipAct act = Robolectric.buildActivity(BattleShipAct.class, intent).setup().get();
		view = (GameView) act.findViewById(R.id.game_view);
		game = view.gameProcess;
		attachScreen(view);
		ShadowDialog.getLatestDialog().cancel();
	}

	/**
	 * Scans the board row by row and returns the first unfired cell whose isShip matches, or null
	 * when none is left, so the same call gives a new cell after each shot.
	 */
	private static FieldPoint cell(GameModel model, boolean ship) {
		for (FieldPoint[] row : model.points) {
			for (FieldPoint p : row) {
				if (p.isShip == ship && !p.isFirePerformed) {
					return p;
				}
			}
		}
		return null;
	}

	/**
	 * Row first, then column: a point with x 5 and y 8 becomes "8:5".
	 */
	private static String shot(FieldPoint p) {
		return p.y + ":" + p.x;
	}

	/**
	 * Taps the same cell twice and returns whatever the app has sent by then.
	 */
	private String fireAt(FieldPoint p) throws Exception {
		tapCell(view, p.x, p.y);
		tapCell(view, p.x, p.y);
		return heard();
	}

	@Test
	public void bluetoothAsksToSwitchTheAdapterOn() {
		shadowOf(adapter).setEnabled(false);
		ShadowActivity.IntentForResult enable = pressBluetooth();
		// With the adapter off, the first thing Bluetooth does is ask for it to be switched on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
		shadowOf(menu).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
		// A refusal only shows a toast and opens nothing else.
		assertEquals(menu.getString(R.string.bt_not_enabled), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());

		enable = pressBluetooth();
		// Granting the request opens the device list without another press.
		shadowOf(menu).receiveResult(enable.intent, Activity.RESULT_OK, null);
		assertEquals(BluetoothDeviceListActivity.class.getName(),
				startedClass(shadowOf(menu).getNextStartedActivity()));

		shadowOf(adapter).setEnabled(true);
		ShadowActivity.IntentForResult list = pressBluetooth();
		assertEquals(BluetoothDeviceListActivity.class.getName(), startedClass(list.intent));
		// The list is started for a result with request code 1.
		assertEquals(1, list.requestCode);
	}

	@Test
	public void deviceListShowsPairedAndFoundDevicesAndReturnsTheChoice() {
		shadowOf(peer).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(peer));
		BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class)
				.setup().get();
		// Opening the list asks for discoverability and leaves the access layer listening for
		// incoming links.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(list).getNextStartedActivity().getAction());
		assertEquals(BluetoothAccess.STATE_LISTEN, BluetoothAccess.getDefaultAccess().getState());
		ListView devices = (ListView) list.findViewById(R.id.devices);
		assertEquals(1, devices.getCount());
		assertEquals("Peer\n" + PEER, devices.getItemAtPosition(0));

		list.findViewById(R.id.btn_scan).performClick();
		assertTrue(adapter.isDiscovering());
		assertFalse(list.findViewById(R.id.btn_scan).isEnabled());
		BluetoothDevice other = adapter.getRemoteDevice("66:55:44:33:22:11");
		shadowOf(other).setName("Other");
		// The bonded peer is reported once more next to the new device, and the count below still
		// reaches only 2, so a known device is not listed twice.
		for (BluetoothDevice found : new BluetoothDevice[] {peer, other}) {
			list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// Runs the queued main-looper work so the broadcasts are handled before the list is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, devices.getCount());
		assertEquals("Other\n66:55:44:33:22:11", devices.getItemAtPosition(1));
		assertTrue(list.findViewById(R.id.btn_scan).isEnabled());

		// Choosing an entry stops discovery, finishes the list and returns the entry's address.
		shadowOf(devices).performItemClick(1);
		assertTrue(list.isFinishing());
		assertFalse(adapter.isDiscovering());
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("66:55:44:33:22:11", shadowOf(list).getResultIntent()
				.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void acceptedConnectionOpensTheGameInBluetoothMode() throws Exception {
		startGame();
		// A new link game begins in ship placement, with shots coming over Bluetooth.
		assertEquals(Constants.STATUS_SHIP_LOCATION, game.status);
		assertTrue(game.fireStrategy instanceof BluetoothFireStrategy);
		assertEquals(BluetoothAccess.STATE_CONNECTED, BluetoothAccess.getDefaultAccess().getState());
	}

	@Test
	public void rejectedConnectionListensAgainAndReopensTheList() throws Exception {
		// When the peer refuses, the menu reopens the list, goes back to listening and resets the
		// mode to single play.
		connect(Constants.MESSAGE_USER_REJECTED);
		assertEquals(BluetoothDeviceListActivity.class.getName(),
				startedClass(shadowOf(menu).getNextStartedActivityForResult().intent));
		assertEquals(BluetoothAccess.STATE_LISTEN, BluetoothAccess.getDefaultAccess().getState());
		assertEquals(Constants.MODE_SINGLE, Options.getInstance().gameMode);
	}

	/** Another phone connects while the list shows; returns the socket the app accepted. */
	private AcceptDialog beAsked() throws Exception {
		ShadowActivity.IntentForResult request = pressBluetooth();
		BluetoothDeviceListActivity list = Robolectric.buildActivity(BluetoothDeviceListActivity.class,
				request.intent).setup().get();
		// The private field `serverSocket` is read by reflection, so renaming it in
		// BluetoothAccess breaks this helper.
		Field server = BluetoothAccess.getDefaultAccess().getClass().getDeclaredField("serverSocket");
		server.setAccessible(true);
		// deviceConnected simulates the peer dialling in; the socket it returns is the app's end,
		// which `say` and `heard` use.
		socket = shadowOf((BluetoothServerSocket) server.get(BluetoothAccess.getDefaultAccess()))
				.deviceConnected(peer);
		// The list closes on its own with RESULT_CODE_CONFIRM, and the test passes that result to
		// the menu by hand.
		waitUntil(list::isFinishing);
		assertEquals(BluetoothDeviceListActivity.RESULT_CODE_CONFIRM, shadowOf(list).getResultCode());
		shadowOf(menu).receiveResult(request.intent, shadowOf(list).getResultCode(),
				shadowOf(list).getResultIntent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AcceptDialog);
		assertEquals("Peer wants to play with you. Accept?",
				((TextView) dialog.findViewById(R.id.accept_device_name)).getText().toString());
		return (AcceptDialog) dialog;
	}

	@Test
	public void askedYesAcceptsAndOpensTheGame() throws Exception {
		beAsked().findViewById(R.id.btn_dialog_yes).performClick();
		assertEquals(Constants.MESSAGE_USER_ACCEPT, heard());
		assertEquals(BattleShipAct.class.getName(), startedClass(shadowOf(menu).getNextStartedActivity()));
		assertEquals(Constants.MODE_BLUETOOTH, Options.getInstance().gameMode);
	}

	@Test
	public void askedBackRejectsAndListensAgain() throws Exception {
		AcceptDialog dialog = beAsked();
		// Back is sent as a full down-and-up pair.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(Constants.MESSAGE_USER_REJECTED, heard());
		assertFalse(dialog.isShowing());
		assertEquals(BluetoothAccess.STATE_LISTEN, BluetoothAccess.getDefaultAccess().getState());
		assertEquals(BluetoothDeviceListActivity.class.getName(),
				startedClass(shadowOf(menu).getNextStartedActivityForResult().intent));
	}

	@Test
	public void gameOverTheLinkWhenThisSidePressesGoFirst() throws Exception {
		startGame();
		// Pressing go first leaves this side waiting and sends its own field as MESSAGE_USER_FIELD
		// followed by the text form.
		pressGo(view);
		assertEquals(Constants.STATUS_STARTED_WAIT_USER, game.status);
		assertEquals(Constants.MESSAGE_USER_FIELD + GameState.toString(game.userModel), heard());

		GameModel other = fleet(0, true);
		say(Constants.MESSAGE_USER_FIELD + GameState.toString(other));
		// The peer's field starts the game. Because this side pressed go first, it also shoots
		// first.
		waitUntil(() -> game.status == Constants.STATUS_STARTED);
		assertFalse(game.computerModel.isUserModel);
		assertTrue(game.isUserTurn);

		FieldPoint hit = cell(other, true);
		assertEquals(shot(hit), fireAt(hit));
		// A hit keeps the turn, and the miss that follows sends it to the peer.
		waitTurnDone(view);
		assertTrue(game.computerModel.points[hit.y][hit.x].isFirePerformed);
		assertTrue(game.isUserTurn);
		assertEquals(shot(cell(other, false)), fireAt(cell(other, false)));

		// the other player hits, then misses, and the turn comes back
		FieldPoint mine = cell(game.userModel, true);
		FieldPoint water = cell(game.userModel, false);
		// The peer's hit and then its miss, each delivered in a separate read because of the wait
		// inside `say`.
		say(shot(mine));
		say(shot(water));
		waitTurnDone(view);
		assertTrue(game.isUserTurn);
		assertTrue(mine.isFirePerformed);
		assertTrue(water.isFirePerformed);

		// this side wins, and Yes goes back to the menu with the mode dialog open
		FieldPoint last = sinkAllButOne(game.computerModel);
		assertEquals(shot(last), fireAt(last));
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof EndGameDialog);
		Dialog end = ShadowDialog.getLatestDialog();
		end.findViewById(R.id.btn_dialog_yes).performClick();
		// Yes starts the main menu from the game activity and sets the mode back to single.
		Intent back = shadowOf((Activity) view.getContext()).getNextStartedActivity();
		assertEquals(MainMenuAct.class.getName(), startedClass(back));
		assertEquals(Constants.MODE_SINGLE, Options.getInstance().gameMode);
		// A menu built from that intent opens with the mode dialog already showing.
		Robolectric.buildActivity(MainMenuAct.class, back).setup();
		assertTrue(ShadowDialog.getLatestDialog() instanceof GameModeDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void gameOverTheLinkWhenTheOtherSidePressesGoFirst() throws Exception {
		startGame();
		GameModel other = fleet(0, true);
		say(Constants.MESSAGE_USER_FIELD + GameState.toString(other));
		// The peer's field arriving first hands the first shot to the peer.
		waitUntil(() -> !game.isUserTurn);
		// Only the text after the first newline is compared, so the header line is left out and
		// just the received ship layout has to match.
		assertEquals(GameState.toString(other).substring(1 + GameState.toString(other).indexOf('\n')),
				GameState.toString(game.computerModel).substring(
						1 + GameState.toString(game.computerModel).indexOf('\n')));

		pressGo(view);
		// The peer's field is already here, so pressing go starts the game at once while the turn
		// stays with the peer.
		assertEquals(Constants.STATUS_STARTED, game.status);
		assertEquals(Constants.MESSAGE_USER_FIELD + GameState.toString(game.userModel), heard());
		FieldPoint water = cell(game.userModel, false);
		say(shot(water));
		// The peer's miss gives the turn back.
		waitUntil(() -> game.isUserTurn && water.isFirePerformed);
		waitTurnDone(view);

		FieldPoint miss = cell(other, false);
		assertEquals(shot(miss), fireAt(miss));
		// This side's miss passes the turn to the peer again.
		waitUntil(() -> !game.isUserTurn);
		assertTrue(game.computerModel.points[miss.y][miss.x].isFirePerformed);
	}
}
