/*
 * Named list of CountAndSum; its generic superclass keeps the element type visible at runtime.
 */
package com.jalberix.android.driver.entities.generic;

import com.jalberix.server.dao.models.transport.CountAndSum;

import java.util.ArrayList;

public class CountAndSumArrayList extends ArrayList<CountAndSum> {
}
