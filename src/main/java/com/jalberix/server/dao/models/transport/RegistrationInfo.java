/*
 * Holds the phone and shortPass of a registration request. Both are marked @NotEmpty, so bean
 * validation rejects null or empty values when the object is validated.
 */
package com.jalberix.server.dao.models.transport;

import org.hibernate.validator.constraints.NotEmpty;

@SuppressWarnings("unused")
public class RegistrationInfo {
    @NotEmpty
    private String phone;
    @NotEmpty
    private String shortPass;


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


    @Override
    public String toString() {
        return String.format("{phone:%s, shortPass:%s}",
                phone, shortPass);
    }

}
