/*
 * Starts activities of this application package by class name, finishing the calling activity
 * first and tagging the intent with the caller's class name under the "tetrads.caller" extra. The
 * shorter overloads pass a null bundle down to the three-argument navigate, and isUnknownCaller
 * checks a received intent for that tag.
 */
package com.pelmenia.android.battleship.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmenia.android.battleship.MainMenuAct;

/**
 * Util class which helps with handling navigation between activities in simple way
 */
public class NavigationUtils {

  public static void navigateToMainMenu(Context caller) {
    navigateToMainMenu(caller, null);
  }

  public static void navigateToMainMenu(Context caller, Bundle bundle) {

    navigate(caller, MainMenuAct.class.getName(), bundle);
  }

  public static void navigate(Context caller, String navigateActivityClass) {
    navigate(caller, navigateActivityClass, null);
  }

  public static void navigate(Context caller, String navigateActivityClass, Bundle data) {
    // Only an Activity caller is finished, so Back does not return to it; any other Context stays
    // as it is.
    if (caller instanceof Activity) {
      ((Activity) caller).finish();
    }
    Intent intent = new Intent();
    if (data != null) {
      intent.putExtras(data);
    }
    intent.setClassName("com.pelmenia.android.battleship", navigateActivityClass);
    intent.putExtra("tetrads.caller", caller.getClass().getName());
    caller.startActivity(intent);
  }

  public static boolean isUnknownCaller(Intent intent) {
    // True for a null intent or one started without the caller tag.
    return intent == null || intent.getStringExtra("tetrads.caller") == null;
  }
}
