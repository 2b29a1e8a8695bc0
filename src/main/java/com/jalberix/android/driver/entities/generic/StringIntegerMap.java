/*
 * Named HashMap from String to Integer, keeping both type arguments visible at runtime.
 */
package com.jalberix.android.driver.entities.generic;

import java.util.HashMap;

public class StringIntegerMap extends HashMap<String, Integer> {
}
