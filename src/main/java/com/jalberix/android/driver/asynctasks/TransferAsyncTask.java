/*
 * Sends a single money transfer through the driver API and yields the balance response it returns.
 */
package com.jalberix.android.driver.asynctasks;

import com.jalberix.android.driver.asynctasks.basic.DriverApiAsyncTask;
import com.jalberix.android.driver.entities.BalanceResponse;
import com.jalberix.android.driver.entities.MoneyTransfer;
import com.jalberix.android.driver.network.DriverApi;

public class TransferAsyncTask extends DriverApiAsyncTask<BalanceResponse> {

    private final MoneyTransfer transfer;

    public TransferAsyncTask(DriverApi api, MoneyTransfer transfer) {
        super(api);
        this.transfer = transfer;
    }

    @Override
    protected BalanceResponse doInBackground(Object... params) {
        // Params are ignored; the transfer fixed at construction is sent, and the API's response
        // is returned as is.
        return api.doMoneyTransfer(transfer);
    }
    
}
