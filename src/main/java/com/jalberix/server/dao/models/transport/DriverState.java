/*
 * Snapshot of a driver's id, car class and last known coordinates, built from a driver entity
 * through fromEntity or filled field by field.
 */
package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.entity.Driver;

@SuppressWarnings("unused")
public class DriverState {
    private int driverId;
    private String carClass;
    private float latitude;
    private float longitude;


    public DriverState() {
    }

    public DriverState(int driverId, String carClass, float lat, float lon) {
        this.driverId = driverId;
        this.carClass = carClass;
        this.latitude = lat;
        this.longitude = lon;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String getCarClass() {
        return carClass;
    }

    public void setCarClass(String carClass) {
        this.carClass = carClass;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float lat) {
        this.latitude = lat;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float lon) {
        this.longitude = lon;
    }

    /**
     * Walks from the driver to its car and then to the car's model to read the car class, so a
     * driver without a car, or a car without a model, throws NullPointerException. The coordinates
     * are the entity's last stored latitude and longitude.
     */
    public static DriverState fromEntity(Driver driver) {
        return new DriverState(driver.getId(), driver.getCar().getModel().getCarClass(), driver.getLastLat(), driver.getLastLon());
    }
}
