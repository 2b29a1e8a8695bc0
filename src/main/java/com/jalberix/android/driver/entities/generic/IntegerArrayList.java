/*
 * Named list of Integer whose generic superclass records the element type at runtime.
 */
package com.jalberix.android.driver.entities.generic;

import java.util.ArrayList;

public class IntegerArrayList extends ArrayList<Integer> {
}
