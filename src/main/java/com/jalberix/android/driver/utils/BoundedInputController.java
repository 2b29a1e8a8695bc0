/*
 * link copies the min, max and current value of a BoundedValue into an input once, then registers
 * an observer that pushes each later value change to that input.
 */
package com.jalberix.android.driver.utils;

import com.jalberix.android.driver.interfaces.IBoundedInput;
import com.jalberix.android.driver.model.BoundedValue;

public class BoundedInputController {
	
	public static void link(final BoundedValue boundValue, final IBoundedInput boundedInput) {
		boundedInput.setBounds(boundValue.min, boundValue.max);
		boundedInput.setValue(boundValue.getValue());
		boundValue.registerObserver(new BoundedValue.Observer() {
			@Override
			public void onValueChanged(int value) {
				boundedInput.setValue(value);
			}
		});
	}
}
