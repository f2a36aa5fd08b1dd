/*
 * Lazily created singleton that keeps a set of Handlers and sends each of them the same empty
 * message when a message code is propagated.
 */
package com.pelmenia.android.battleship;

import android.os.Handler;

import java.util.HashSet;
import java.util.Iterator;

public class HandlersGroup {
	private static HandlersGroup instance;

	/**
	 * A HashSet, so registering the same handler twice still delivers only one message per
	 * propagation.
	 */
	private HashSet<Handler> propagationHandlers = new HashSet<Handler>();

	private HandlersGroup() {
	}

	public static HandlersGroup getInstance() {
		if (instance == null) {
			instance = new HandlersGroup();
		}
		return instance;
	}

	public void registerHandler(Handler propagationHandler) {
		// Null is ignored on register and unregister, so the set never holds null.
		if (propagationHandler != null) {
			propagationHandlers.add(propagationHandler);
		}
	}

	public void unRegisterHandler(Handler propagationHandler) {
		if (propagationHandler != null) {
			propagationHandlers.remove(propagationHandler);
		}
	}

	public void propagateMessage(int what) {
		Iterator<Handler> itr = propagationHandlers.iterator();
		while (itr.hasNext()) {
			Handler tmp = itr.next();
			if (tmp != null) {
				tmp.sendEmptyMessage(what);
			}
		}
	}
}
