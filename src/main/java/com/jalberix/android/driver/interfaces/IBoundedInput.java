/*
 * Contract for an input whose value is set within a min–max range.
 */
package com.jalberix.android.driver.interfaces;

public interface IBoundedInput {
    void setValue(int value);

    void setBounds(int min, int max);
}
