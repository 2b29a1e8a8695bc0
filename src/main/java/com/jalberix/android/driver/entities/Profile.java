/*
 * Driver car model extended with an account string, exposed only through a getter.
 */
package com.jalberix.android.driver.entities;

import com.jalberix.server.dao.models.transport.DriverCar;

public class Profile extends DriverCar {

    private String account;

    public String getAccount() {
        return account;
    }

}
