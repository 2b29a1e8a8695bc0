/*
 * Bean for a password reset request made of a phone number, a shortPass value and the new
 * password. It has only the default constructor and does no checks, so every field may be null.
 */
package com.jalberix.server.dao.models.transport;

@SuppressWarnings("unused")
public class DriversPasswordRecoveryInfo {
    private String phone;
    private String shortPass;
    private String newPassword;


    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShortPass() {
        return shortPass;
    }

    public void setShortPass(String shortPass) {
        this.shortPass = shortPass;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
