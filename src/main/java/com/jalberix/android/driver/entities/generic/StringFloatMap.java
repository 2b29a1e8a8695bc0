/*
 * Named HashMap from String to Float, keeping both type arguments visible at runtime.
 */
package com.jalberix.android.driver.entities.generic;

import java.util.HashMap;

public class StringFloatMap extends HashMap<String, Float> {
}
