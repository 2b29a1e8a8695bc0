/*
 * Extends BaseReport's ride count, distance and price sum with a corporate client user's id and
 * name and a company name.
 */
package com.jalberix.server.dao.models.transport;

public class UserReport extends BaseReport {
    private int corpClientUserId;
    private String corpClientUserName;
    private String companyName;

    public UserReport() {
    }

    /**
     * Passes the ride count, distance and price sum to BaseReport and keeps the id and name here.
     * companyName stays null until setCompanyName is called.
     */
    public UserReport(int corpClientUserId, String name, int ridesAmount, int distance, int priceSum) {
        super(ridesAmount, distance, priceSum);

        this.corpClientUserId = corpClientUserId;
        this.corpClientUserName = name;
    }

    public int getCorpClientUserId() {
        return corpClientUserId;
    }

    public void setCorpClientUserId(int corpClientUserId) {
        this.corpClientUserId = corpClientUserId;
    }

    public String getCorpClientUserName() {
        return corpClientUserName;
    }

    public void setCorpClientUserName(String name) {
        this.corpClientUserName = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }
}
