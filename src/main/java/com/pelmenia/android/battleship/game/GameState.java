/*
 * Persists a running game and exchanges fleets as text. saveState and readState keep one
 * Java-serialized GameProcess in the app's private file bs_game_state, and readState deletes the
 * file after a successful load, so a saved game is restored once. toString and createGameModel
 * turn a GameModel into a line-based text form and back, with ship bounds checked on the way in.
 */
package com.pelmenia.android.battleship.game;

import android.content.Context;
import android.util.Log;

import com.pelmenia.android.battleship.Constants;
import com.pelmenia.android.battleship.model.GameModel;
import com.pelmenia.android.battleship.model.Ship;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GameState {
    
	public static final String VALUE_SEPARATOR = ":";
	
	/**
	 * These are passed to String.split, which takes a regular expression; ';' and the newline have
	 * no special meaning there, so they split literally.
	 */
	public static String VALUE_SECTION_SEPARATOR = ";";
	
	public static String SECTION_SEPARATOR = "\n";
	

	/**
	 * Errors are only logged, so the caller is not told whether the save worked.
	 */
	public static void saveState(Context c, GameProcess gameProcess) {
		FileOutputStream fos = null;
		BufferedOutputStream writer = null;
		try {
			fos = c.openFileOutput("bs_game_state", Context.MODE_PRIVATE);
			writer = new BufferedOutputStream(fos);
			fos.write(serialize(gameProcess));
			writer.flush();
		} catch (FileNotFoundException fnf) {
			if (Constants.debug) Log.e(Constants.TAG, fnf.getMessage(), fnf);
		} catch (IOException io) {
		    if (Constants.debug) Log.e(Constants.TAG, io.getMessage(), io);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				    if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Reads the whole file into memory, deserializes it and deletes the file. A missing file or
	 * any failure returns null, and the file is deleted only when deserializing worked. The
	 * restored object has null viewHandler and uiController.
	 */
	public static GameProcess readState(Context c) {
		GameProcess result = null;
		
		FileInputStream fis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			fis = c.openFileInput("bs_game_state");
			
			byte[] buff = new byte[512];// 0.5 KB
			int s = 0;
			long readBytes = 0;
			while ((s = fis.read(buff)) != -1) {
				baos.write(buff, 0, s);
				readBytes += s;
			}
			
			byte[] array = baos.toByteArray();
			result = deserialize(array);
			clearState(c);
		} catch (FileNotFoundException fileNotFound) {
			if (Constants.debug) Log.d(Constants.TAG, "Saved state doesn't exist");
		} catch (Exception ioe) {
		    if (Constants.debug) Log.e(Constants.TAG, ioe.getMessage(), ioe);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				    if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				    if (Constants.debug) Log.e(Constants.TAG, e.getMessage(), e);
				}
			}
		}

		return result;
	}
	
	/**
	 * Checks that the file exists by opening it; the content is not read or validated, so
	 * readState can still return null.
	 */
	public static boolean isSaved(Context c) {
		boolean result = false;
		
		FileInputStream fis = null;
		try {
			fis = c.openFileInput("bs_game_state");
			result = true;
		} catch (FileNotFoundException fileNotFound) {
			if (Constants.debug) Log.d(Constants.TAG, "Saved state doesn't exist");
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				    if (Constants.debug) Log.e(Constants.TAG, "Exceprion happen during closing stream.", e);
				}
			}
		}
		return result;
	}
	
	public static void clearState(Context c) {
		c.deleteFile("bs_game_state");
	}
	
	/**
	 * Writes the whole object graph, including both models and the fire strategy, and skips
	 * transient fields.
	 */
	public static byte[] serialize(GameProcess gameProcess) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
		ObjectOutputStream o = null;
		try {
			o = new ObjectOutputStream(bos);
			o.writeObject(gameProcess);
		} finally {
			if (o != null) {
				o.close();
			}
		}

		return bos.toByteArray();
	}

	public static GameProcess deserialize(byte[] objectData) throws Exception {
		ObjectInputStream o = null;
		try {
			o = new ObjectInputStream(new ByteArrayInputStream(objectData));
			return (GameProcess) o.readObject();
		} finally {
			if (o != null) {
				o.close();
			}
		}
	}
	
	/**
	 * Format: a header line 'shipType:isUserModel:score', then one 'id:length:x:y:isVertical;'
	 * entry per ship. Example: a user model with shipType 1, score 0 and one horizontal ship with
	 * id 0 and length 4 at (2,3) gives '1:true:0', a newline, then '0:4:2:3:false;'.
	 */
	public static String toString(GameModel model) {
		StringBuilder result = new StringBuilder();
		
		result.append(model.shipType).append(VALUE_SEPARATOR).append(model.isUserModel)
		      .append(VALUE_SEPARATOR).append(model.score).append(SECTION_SEPARATOR);
		
		for(Ship s : model.ships) {
			result.append(s.id).append(VALUE_SEPARATOR).append(s.length).append(VALUE_SEPARATOR).append(s.x)
			      .append(VALUE_SEPARATOR).append(s.y).append(VALUE_SEPARATOR).append(s.isVertical)
			      .append(VALUE_SECTION_SEPARATOR);
		}
		
		return result.toString();
	}
	
	public static GameModel createGameModel(String source) {
		// String.split drops trailing empty strings, so the final ';' adds no empty ship entry.
		// Bad numbers throw NumberFormatException and bad ship data throws
		// IllegalArgumentException, and both reach the caller.
		String[] dataSection = source.split(SECTION_SEPARATOR);
		String[] modelValus = dataSection[0].split(VALUE_SEPARATOR);
		
		GameModel model = new GameModel(Integer.parseInt(modelValus[0]), Boolean.parseBoolean(modelValus[1]));
		model.score = Integer.parseInt(modelValus[2]);
		
		String[] sectionValues = dataSection[1].split(VALUE_SECTION_SEPARATOR);
		
		for(String s : sectionValues) {
			String[] values = s.split(VALUE_SEPARATOR);
			Ship ship = new Ship(Integer.parseInt(values[1]), Integer.parseInt(values[0]));
			ship.x = Integer.parseInt(values[2]);
			ship.y = Integer.parseInt(values[3]);
			ship.isVertical = Boolean.parseBoolean(values[4]);
			checkShipBounds(model, ship);
			GameModel.updateShipDimensionRect(ship);
			
			// Ships are stored by id, which checkShipBounds has already kept inside the ships
			// array.
			model.ships[ship.id] = ship;
		}
		model.updateAllShipsPoints();
		return model;
	}
	
	/**
	 * End cells are computed as long so that x or y plus length cannot overflow int. Example on a
	 * 10x10 grid: a horizontal ship at x=7 with length 4 ends at 10, which is out of range and
	 * rejected. Columns are taken from the first row, and an empty grid rejects every ship.
	 */
	private static void checkShipBounds(GameModel model, Ship ship) {
		int rows = model.points.length;
		int cols = rows > 0 ? model.points[0].length : 0;
		long endX = ship.isVertical ? ship.x : (long) ship.x + ship.length - 1;
		long endY = ship.isVertical ? (long) ship.y + ship.length - 1 : ship.y;
		if (ship.id < 0 || ship.id >= model.ships.length || ship.length < 1
				|| ship.x < 0 || ship.y < 0 || endX >= cols || endY >= rows) {
			throw new IllegalArgumentException("Invalid ship data: id=" + ship.id + ", length=" + ship.length
					+ ", x=" + ship.x + ", y=" + ship.y);
		}
	}
}
