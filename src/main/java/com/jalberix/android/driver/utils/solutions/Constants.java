/*
 * Holds a shared string constant naming the economy car class.
 */
package com.jalberix.android.driver.utils.solutions;

public interface Constants {

    String CAR_CLASS_ECONOMY = "ECONOMY";

}
