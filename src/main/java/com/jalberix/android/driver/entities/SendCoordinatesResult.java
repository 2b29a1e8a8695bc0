package com.jalberix.android.driver.entities;

import com.jalberix.server.dao.models.transport.ShortRideInfoForDriver;

public class SendCoordinatesResult {

    /**
     * Результат работы приложения 1 - принимает значение SUCCESS; 0 - при ошибке (например,
     * может возникнуть при попытке проставления следующей стоимости, если водитель не на заказе)
     */
    public final ServerResponse serverResponse;

    /** Краткие данные о заказе, берется при статусе 0 (т.е. приложение готово принять заказы) */
    public final ShortRideInfoForDriver rideInfo;

    public enum ServerResponse {
        SUCCESS,
        FAIL
    }

    /**
     * Neither argument is checked, so rideInfo can be null. In the comment above, 1 maps to
     * SUCCESS and 0 maps to FAIL.
     */
    public SendCoordinatesResult(ServerResponse serverResponse, ShortRideInfoForDriver rideInfo) {
        this.serverResponse = serverResponse;
        this.rideInfo = rideInfo;
    }
}
