/*
 * Packs an order into the form sent to a driver: address strings with matching latitude and
 * longitude arrays, a price rounded up to an int, times as long values, client contact, comment,
 * features, a route of points and the server time. It is filled either from an Order entity plus
 * coordinate arrays given by the caller, or from an OrderDto whose path items supply addresses and
 * coordinates in one pass. Only the second form sets status.
 */
package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.models.Order;

import java.util.List;

@SuppressWarnings("unused")
public class OrderToDriver {
    private int id;
    /**
     * path, lats and lons are read together by index. The OrderDto constructor builds all three
     * with the same length, while the Order constructor takes lats and lons from the caller
     * without checking their length.
     */
    private String[] path;
    private float[] lons;
    private float[] lats;
    private int price;
    private long deadline;
    private float distance;
    private String clientPhoneNum;
    private String clientName;
    private String comment;
    private String[] features;
    private boolean nameplate;

    private long time;
    private String paymentType;
    private long serverTime;
    private LatLon[] route;
    private String status;


    public OrderToDriver() {
    }

    /**
     * The order must be non-null and have a non-null deadline and time, since getTime() is called
     * on both. status stays null on this path.
     */
    public OrderToDriver(Order order, float[] lats, float[] lons, long serverTime, LatLon[] route) {
        this.id = order.getId();
        this.path = order.getAddresses();
        // Rounds up before truncating: a price of 149.2 becomes 150, and 150.0 stays 150.
        this.price = (int) Math.ceil(order.getPrice());
        this.deadline = order.getDeadline().getTime();
        this.distance = order.getDistance();
        this.clientPhoneNum = order.getTelNum();
        this.clientName = order.getClientName();
        this.comment = order.getComment();
        this.nameplate = order.getNameplate();
        this.lats = lats;
        this.lons = lons;
        this.time = order.getTime().getTime();
        this.paymentType = order.getPaymentType();
        this.features = order.getFeatures();
        this.serverTime = serverTime;
        this.route = route;
    }

    /**
     * Unlike the Order constructor, the deadline and time are already long values on the DTO, and
     * status is copied over.
     */
    public OrderToDriver(OrderDto order, long serverTime, LatLon[] route) {
        this.id = order.getId();
        this.price = (int) Math.ceil(order.getPrice());
        this.deadline = order.getDeadline();
        this.distance = order.getDistance();
        this.clientPhoneNum = order.getClientPhoneNum();
        this.clientName = order.getClientName();
        this.comment = order.getComment();
        this.nameplate = order.isNameplate();
        this.time = order.getTime();
        this.paymentType = order.getPaymentType();
        this.features = order.getFeatures();
        this.serverTime = serverTime;
        this.route = route;
        this.status = order.getStatus();

        // A null path list throws NullPointerException, and an empty one gives three zero-length
        // arrays.
        List<PathItem> pathList = order.getPath();
        int n = pathList.size();
        path = new String[n];
        lats = new float[n];
        lons = new float[n];
        // k walks the three arrays in step, so entry k of path, lats and lons describes the same
        // stop. For a two-item list, indexes 0 and 1 are filled in list order.
        int k = 0;
        for (PathItem pathItem : pathList) {
            // generateAddress returns an empty string for an item with neither a poi nor a street,
            // so such a stop still takes a slot with its coordinates.
            path[k] = pathItem.generateAddress();
            lats[k] = pathItem.getLat();
            lons[k] = pathItem.getLon();
            ++k;
        }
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

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String[] getPath() {
        return path;
    }

    public void setPath(String[] path) {
        this.path = path;
    }

    public float[] getLons() {
        return lons;
    }

    public void setLons(float[] lons) {
        this.lons = lons;
    }

    public float[] getLats() {
        return lats;
    }

    public void setLats(float[] lats) {
        this.lats = lats;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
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

    public void setClientPhoneNum(String clientPhoneNum) {
        this.clientPhoneNum = clientPhoneNum;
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

    public void setFeatures(String[] features) {
        this.features = features;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public LatLon[] getRoute() {
        return route;
    }

    public void setRoute(LatLon[] route) {
        this.route = route;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
