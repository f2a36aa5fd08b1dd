/*
 * Shows short toasts from a string resource or a literal message, both centered on screen.
 */
package com.pelmenia.android.battleship.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

  public static void showToast(Context c, int messageId) {
    showToast(Toast.makeText(c, messageId, Toast.LENGTH_SHORT));
  }

  public static void showToast(Context c, String message) {
    showToast(Toast.makeText(c, message, Toast.LENGTH_SHORT));
  }

  private static void showToast(Toast toast) {
    // Both public overloads end here, so every toast gets zero offsets from the center.
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }
}
