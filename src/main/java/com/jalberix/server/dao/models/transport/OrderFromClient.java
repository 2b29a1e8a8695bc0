/*
 * Carries a new order as sent by a client: a plain and a corporate user id, a driver id, the
 * wanted car classes and features, time, comment, nameplate flag, price, phone, payment type,
 * discount, device and the list of stops. It is Serializable with a fixed serialVersionUID, so
 * changing fields alters the serialized form while the id stays the same.
 */
package com.jalberix.server.dao.models.transport;

import java.io.Serializable;

public class OrderFromClient implements Serializable {
    /**
     * Serialization checks this id against the stream, so it must stay in step with compatible
     * field layouts.
     */
    private static final long serialVersionUID = 2672922104337171180L;
    /**
     * Both user ids default to zero when unset, so a zero here can mean the value was absent.
     */
    private int clientUserId;
    private int corpClientUserId;
    private int driverId;
    private String[] carClasses;
    private String[] features;
    private long time;
    private String comment;
    private boolean nameplate;
    private int price;
    private String telNum;
    private String paymentType;
    private int discount;
    private String device;


    /**
     * Each element describes one stop by id, poi flag and porch, and the array keeps the order in
     * which the stops were set.
     */
    private OrderPointDto[] addresses;

    public int getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(int clientUserId) {
        this.clientUserId = clientUserId;
    }

    public int getCorpClientUserId() {
        return corpClientUserId;
    }

    public void setCorpClientUserId(int corpClientUserId) {
        this.corpClientUserId = corpClientUserId;
    }

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public String[] getCarClasses() {
        return carClasses;
    }

    public void setCarClasses(String[] carClasses) {
        this.carClasses = carClasses;
    }

    public String[] getFeatures() {
        return features;
    }

    public void setFeatures(String[] features) {
        this.features = features;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean getNameplate() {
        return nameplate;
    }

    public void setNameplate(boolean nameplate) {
        this.nameplate = nameplate;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public OrderPointDto[] getAddresses() {
        return addresses;
    }

    public void setAddresses(OrderPointDto[] addresses) {
        this.addresses = addresses;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }
}
