/*
 * Holds the stops of a past order as separate arrays of street ids, house ids, porches, poi ids
 * and house names, plus one comment. Nothing in the class ties the arrays' lengths together, so
 * any alignment between them is up to the code that fills them.
 */
package com.jalberix.server.dao.models.transport;

@SuppressWarnings("unused")
public class HistoryOrderDetails {
    /**
     * The arrays are stored and returned by reference, so changes made through a getter's result
     * show in this object.
     */
    private int[] streetIds;
    private int[] houseIds;
    private int[] porches;

    private int[] poiIds;

    private String[] houseNames;
    private String comment;


    public int[] getHouseIds() {
        return houseIds;
    }

    public void setHouseIds(int[] houseIds) {
        this.houseIds = houseIds;
    }

    public int[] getStreetIds() {
        return streetIds;
    }

    public void setStreetIds(int[] streetIds) {
        this.streetIds = streetIds;
    }

    public String[] getHouseNames() {
        return houseNames;
    }

    public void setHouseNames(String[] houseNames) {
        this.houseNames = houseNames;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int[] getPoiIds() {
        return poiIds;
    }

    public void setPoiIds(int[] poiIds) {
        this.poiIds = poiIds;
    }

    public int[] getPorches() {
        return porches;
    }

    public void setPorches(int[] porches) {
        this.porches = porches;
    }
}
