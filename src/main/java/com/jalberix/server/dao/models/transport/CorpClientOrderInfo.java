/*
 * Carries one order together with its route, the corporate client user and the assigned driver as
 * a plain bean with getters and setters. The full constructor copies only the id and comment out
 * of the order and stores the other three arguments by reference.
 */
package com.jalberix.server.dao.models.transport;

import com.jalberix.server.dao.models.CorpClientUser;
import com.jalberix.server.dao.models.Order;

@SuppressWarnings("unused")
public class CorpClientOrderInfo {
    private int id;
    private String comment;
    private CorpClientUser user;
    private DriverCar driver;
    private PathItem[] path;


    public CorpClientOrderInfo() {
    }

    /**
     * Reads only the id and comment from the order, so order must be non-null. The path, user and
     * driver are kept as given and may be null.
     */
    public CorpClientOrderInfo(Order order, PathItem[] path, CorpClientUser user, DriverCar driver) {
        this.id = order.getId();
        this.comment = order.getComment();
        this.user = user;
        this.driver = driver;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public CorpClientUser getUser() {
        return user;
    }

    public void setUser(CorpClientUser user) {
        this.user = user;
    }

    public DriverCar getDriver() {
        return driver;
    }

    public void setDriver(DriverCar driver) {
        this.driver = driver;
    }

    public PathItem[] getPath() {
        return path;
    }

    public void setPath(PathItem[] path) {
        this.path = path;
    }
}
