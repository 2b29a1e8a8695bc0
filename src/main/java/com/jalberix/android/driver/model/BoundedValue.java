package com.jalberix.android.driver.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An int kept within [min, max]; it starts at min.
 */
public class BoundedValue {

    public interface Observer {
        void onValueChanged(int value);
    }

    public final int min;
    public final int max;

    private int value;

    private final List<Observer> observers = new ArrayList<Observer>();

    public BoundedValue(int min, int max) {
        this.min = min;
        this.max = max;
        this.value = min;
    }

    public int getValue() {
        return value;
    }

    /**
     * A value out of bounds is moved to the nearer bound. Observers hear only of a change.
     */
    public void setValue(int value) {
        int bounded = Math.max(min, Math.min(max, value));
        if (bounded != this.value) {
            this.value = bounded;
            for (Observer observer : observers) {
                observer.onValueChanged(bounded);
            }
        }
    }

    public boolean isMin() {
        return value <= min;
    }

    public boolean isMax() {
        return value >= max;
    }

    public void registerObserver(Observer observer) {
        observers.add(observer);
    }
}
