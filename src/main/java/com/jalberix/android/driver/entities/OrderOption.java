package com.jalberix.android.driver.entities;

/**
 * An additional order option the driver offers; the list is sent back with checked changed.
 */
public class OrderOption {

    private int id;

    private String title;

    /** Цена опции, текстом */
    private String price;

    private boolean checked;

    public String getPrice() {
        return price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * ArrayAdapter shows this in the row's title.
     */
    @Override
    public String toString() {
        return title;
    }
}
