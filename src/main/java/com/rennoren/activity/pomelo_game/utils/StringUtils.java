/*
 * Treats null and whitespace-only strings as empty, so " a " is not empty.
 */
package com.rennoren.activity.pomelo_game.utils;

public class StringUtils {
 
  public static boolean isEmpty(String value) {
    if (value != null && !"".equalsIgnoreCase(value.trim())) {
      return false;
    } else {
      return true;
    }
  }
 
  
}
