package com.jalberix.server.dao.models.transport;

/**
 * A driver with the car he drives.
 */
public class DriverCar {
    private String name;
    private String lastName;
    private String phone;
    private float rating;
    private String driverPhotoUrl;
    private String carModelMark;
    private String carNumber;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getDriverPhotoUrl() {
        return driverPhotoUrl;
    }

    public void setDriverPhotoUrl(String driverPhotoUrl) {
        this.driverPhotoUrl = driverPhotoUrl;
    }

    public String getCarModelMark() {
        return carModelMark;
    }

    public void setCarModelMark(String carModelMark) {
        this.carModelMark = carModelMark;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }
}
