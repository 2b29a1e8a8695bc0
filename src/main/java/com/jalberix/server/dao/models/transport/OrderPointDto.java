/*
 * One stop of an order: an id, a flag telling whether that id is a poi, and an optional porch
 * number.
 */
package com.jalberix.server.dao.models.transport;

import java.io.Serializable;

@SuppressWarnings("unused")
public class OrderPointDto implements Serializable {
    private int id;
    private boolean poi;
    private Integer porch;


    public OrderPointDto() {
    }

    /**
     * Takes porch as an int, so it is boxed and never null on this path. Only the default
     * constructor or setPorch can leave it null.
     */
    public OrderPointDto(int id, int porch, boolean isPoi) {
        this.id = id;
        this.porch = porch;
        poi = isPoi;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPoi() {
        return poi;
    }

    public void setPoi(boolean poi) {
        this.poi = poi;
    }

    public Integer getPorch() {
        return porch;
    }

    public void setPorch(Integer porch) {
        this.porch = porch;
    }
}
