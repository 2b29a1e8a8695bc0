package com.jalberix.server.dao.models.transport;

import java.util.List;

/**
 * An order with its path as PathItems, from which OrderToDriver is built.
 */
@SuppressWarnings("unused")
public class OrderDto {
    private int id;
    private float price;
    private long deadline;
    private float distance;
    private String clientPhoneNum;
    private String clientName;
    private String comment;
    private boolean nameplate;
    private long time;
    private String paymentType;
    private String[] features;
    private String status;
    private List<PathItem> path;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getClientPhoneNum() {
        return clientPhoneNum;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getComment() {
        return comment;
    }

    public boolean isNameplate() {
        return nameplate;
    }

    public void setNameplate(boolean nameplate) {
        this.nameplate = nameplate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String[] getFeatures() {
        return features;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PathItem> getPath() {
        return path;
    }

    public void setPath(List<PathItem> path) {
        this.path = path;
    }
}
