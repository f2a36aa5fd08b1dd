/*
 * Fills collections with random values until they reach a requested size: distinct integers in a
 * set, or booleans in a list.
 */
package com.pelmenia.android.battleship.utils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;

public class RandomUtils {

  public static void populateWithRamdomValues(LinkedHashSet<Integer> valuesForRowChecking, int maxValueBound,
                                              int capasity) {
    Random random = new Random();
    // Duplicates do not grow the set, so capasity must not exceed maxValueBound or the loop cannot
    // end.
    while (valuesForRowChecking.size() != capasity) {
      valuesForRowChecking.add(random.nextInt(maxValueBound));
    }
  }

  public static void populateWithRamdomBoolean(List<Boolean> isForwardDistribution, int capasity) {
    Random random = new Random();
    while (isForwardDistribution.size() != capasity) {
      // nextInt(101) gives 0 to 100, of which 51 are even, so true comes slightly more often.
      isForwardDistribution.add((random.nextInt(101) % 2 == 0));
    }
  }

  public static LinkedHashSet<Integer> createWithRamdomValues(int maxValueBound, int capasity) {
    LinkedHashSet<Integer> result = new LinkedHashSet<Integer>(capasity);
    populateWithRamdomValues(result, maxValueBound, capasity);
    return result;
  }
}
