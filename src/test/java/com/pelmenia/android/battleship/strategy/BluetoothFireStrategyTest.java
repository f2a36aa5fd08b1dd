/*
 * Tests how BluetoothFireStrategy turns text from the link into board cells and its own shots into
 * text. The first test reaches the private parsePoint by reflection and feeds it good and bad
 * "row:column" strings. The second test connects BluetoothAccess to a shadowed socket and reads
 * two incoming shots. The first is written before fire is called, and the second arrives while
 * fire is already waiting on a reader started by readAsynch. Finally, the opponent's shot at a
 * point goes out over the socket.
 */
package com.pelmenia.android.battleship.strategy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.pelmenia.android.battleship.GameHost;
import com.pelmenia.android.battleship.bluetooth.BluetoothAccess;
import com.pelmenia.android.battleship.model.FieldPoint;
import com.pelmenia.android.battleship.model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BluetoothFireStrategyTest {

	@Test
	public void parsesRowColonColumnWithinTheBoardOnly() throws Exception {
		GameModel model = GameModel.createMode(0, true);
		BluetoothFireStrategy strategy = new BluetoothFireStrategy(model);
		// parsePoint is private, so it is looked up by name, and renaming it breaks this test.
		Method parse = BluetoothFireStrategy.class.getDeclaredMethod("parsePoint", String.class);
		parse.setAccessible(true);
		assertSame(model.points[3][4], parse.invoke(strategy, "3:4"));
		// Spaces around the numbers are ignored, and the first number picks the row.
		assertSame(model.points[3][4], parse.invoke(strategy, " 3 : 4 "));
		assertSame(model.points[9][0], parse.invoke(strategy, "9:0"));
		// Anything other than exactly two integers from 0 to 9 gives null instead of an exception.
		for (String bad : new String[] {"3", "a:b", "10:0", "3:-1", "3:4:5"}) {
			assertNull(bad, parse.invoke(strategy, bad));
		}
	}

	@Test
	public void firesWhereThePeerSaysAndSendsOwnShotsAsRowColon() throws Exception {
		GameHost.reset();
		String address = "00:11:22:33:44:55";
		// The socket is created before connect, so the test can write to and read from the same
		// shadowed link the access layer uses.
		BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(BluetoothAccess.MY_UUID);
		BluetoothAccess.getDefaultAccess().connect(address);
		GameModel model = GameModel.createMode(0, true);
		BluetoothFireStrategy strategy = new BluetoothFireStrategy(model);

		shadowOf(socket).getInputStreamFeeder().write("7:2".getBytes());
		// The shot written before the call comes back from fire as the matching cell.
		assertSame(model.points[7][2], strategy.fire());

		// a shot taken by the reader that readAsynch started is handed on to fire
		BluetoothAccess.getDefaultAccess().readAsynch();
		Thread caller = Thread.currentThread();
		new Thread(() -> {
			try {
				// The writer waits until the calling thread is no longer RUNNABLE, which happens
				// once fire is blocked waiting, and only then writes, so the shot arrives while a
				// read is under way.
				while (caller.getState() == Thread.State.RUNNABLE) {
					Thread.sleep(10);
				}
				shadowOf(socket).getInputStreamFeeder().write("4:6".getBytes());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		assertSame(model.points[4][6], strategy.fire());

		strategy.oponentFire(new FieldPoint(5, 8));
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] sent = new byte[sink.available()];
		sink.read(sent);
		// FieldPoint(5, 8) goes out as "8:5", in the same row-first form that fire reads.
		assertEquals("8:5", new String(sent));
	}
}
