/*
 * One stop of a route with its coordinates, house id and title, porch, and either a poi or a
 * street. The OrderPoint constructor fills it from a house entity, and generateAddress turns it
 * into a display line.
 */
package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.entity.House;
import com.jalberix.server.dao.entity.OrderPoint;
import com.jalberix.server.dao.entity.Poi;
import com.jalberix.server.dao.models.Street;

public class PathItem {
    private float lat;
    private float lon;
    private Integer houseId;
    private String houseTitle;
    private Integer porch;
    private PoiDto poi;
    private Street street;
    private String name;

    public PathItem() {
    }

    /**
     * point and its house must be non-null. A house that is a Poi gets a poi description and no
     * street, and any other house gets a street and no poi, so this constructor never sets both.
     * name is left unset.
     */
    public PathItem(OrderPoint point) {
        House house = point.getHouse();
        houseId = house.getId();
        houseTitle = house.getHouseTitle();
        lat = house.getLat();
        lon = house.getLon();
        porch = point.getPorch();

        if (house instanceof Poi) {
            poi = new PoiDto((Poi) house);
        } else {
            street = new Street(house.getStreet());
        }
    }

    /**
     * Poi wins when both poi and street were set through setters, and with neither the result is
     * empty. Example: street Main, house 5, porch 2 gives "Main, 5, п.2"; a null or zero porch
     * drops the last part.
     */
    public String generateAddress() {
        StringBuilder sb = new StringBuilder();

        if (poi != null) {
            sb.append(poi.getTitle());

            // A null or empty subtitle adds nothing, so title Station with subtitle North reads
            // "Station (North)".
            if (poi.getSubtitle() != null && !poi.getSubtitle().isEmpty()) {
                sb.append(" (").append(poi.getSubtitle()).append(")");
            }
        } else if (street != null) {
            sb.append(street.getTitle());
            sb.append(", ");
            sb.append(houseTitle);

            if (porch != null && porch > 0) {
                sb.append(", п.").append(porch);
            }
        }

        return sb.toString();
    }

    public Integer getHouseId() {
        return houseId;
    }

    public void setHouseId(Integer houseId) {
        this.houseId = houseId;
    }

    public Street getStreet() {
        return street;
    }

    public void setStreet(Street street) {
        this.street = street;
    }

    public float getLat() {
        return lat;
    }

    public void setLat(float lat) {
        this.lat = lat;
    }

    public float getLon() {
        return lon;
    }

    public void setLon(float lon) {
        this.lon = lon;
    }

    public String getHouseTitle() {
        return houseTitle;
    }

    public void setHouseTitle(String houseTitle) {
        this.houseTitle = houseTitle;
    }

    public Integer getPorch() {
        return porch;
    }

    public void setPorch(Integer porch) {
        this.porch = porch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PoiDto getPoi() {
        return poi;
    }

    public void setPoi(PoiDto poi) {
        this.poi = poi;
    }
}
