/*
 * Reports a refCode with two counters, joinedAmount and rodeAmount, stored as given with no check
 * that rodeAmount stays within joinedAmount.
 */
package com.jalberix.server.dao.models.transport;

@SuppressWarnings("unused")
public class SharingStatsDto {
    private String refCode;
    private int joinedAmount;
    private int rodeAmount;


    public SharingStatsDto() {
    }

    /**
     * All three values are kept unchanged. The default constructor leaves refCode null and both
     * counts at zero.
     */
    public SharingStatsDto(String refCode, int joinedAmount, int rodeAmount) {
        this.refCode = refCode;
        this.joinedAmount = joinedAmount;
        this.rodeAmount = rodeAmount;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public int getJoinedAmount() {
        return joinedAmount;
    }

    public void setJoinedAmount(int joinedAmount) {
        this.joinedAmount = joinedAmount;
    }

    public int getRodeAmount() {
        return rodeAmount;
    }

    public void setRodeAmount(int rodeAmount) {
        this.rodeAmount = rodeAmount;
    }
}
