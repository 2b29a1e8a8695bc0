package com.jalberix.server.dao.models;

import java.util.Date;

/**
 * Stand-in for the backend server's Order, with the members the shared transport classes call.
 */
public class Order {
    private int id;
    private String[] addresses;
    private float price;
    private Date deadline;
    private float distance;
    private String telNum;
    private String clientName;
    private String comment;
    private boolean nameplate;
    private Date time;
    private String paymentType;
    private String[] features;

    public int getId() {
        return id;
    }

    public String[] getAddresses() {
        return addresses;
    }

    public float getPrice() {
        return price;
    }

    public Date getDeadline() {
        return deadline;
    }

    public float getDistance() {
        return distance;
    }

    public String getTelNum() {
        return telNum;
    }

    public String getClientName() {
        return clientName;
    }

    public String getComment() {
        return comment;
    }

    public boolean getNameplate() {
        return nameplate;
    }

    public Date getTime() {
        return time;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String[] getFeatures() {
        return features;
    }
}
