/*
 * Builds a centered toast from a string resource when constructed and shows it each time run is
 * called, so it can be passed on as a Runnable.
 */
package com.pelmenia.android.battleship.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class UserNotificationThread implements Runnable {
  private Toast toast;

  public UserNotificationThread(Context context, int messageId, int duration) {
    String message = context.getString(messageId);
    this.toast = Toast.makeText(context, message, duration);
    toast.setGravity(Gravity.CENTER, 0, 0);
  }

  public void run() {
    toast.show();
  }
}
