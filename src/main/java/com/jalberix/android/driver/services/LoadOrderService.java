/*
 * Loads the order offered to the driver and hands it to the application. If a processing order
 * already exists, it is reset to UNCONFIRMED and shown again without any network call. Otherwise
 * the order id extra is required: the order is fetched by id, the device clock is synchronized
 * with the server time, and the order becomes the processing order. A request from
 * loadCurrentOrder carries no id, so with no processing order it ends at the missing-id log.
 */
package com.jalberix.android.driver.services;

import android.content.Context;
import android.content.Intent;

import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.base.BaseIntentService;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.network.DriverApi;
import com.jalberix.android.driver.utils.DateUtils;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.android.driver.utils.NetworkUtils;

public class LoadOrderService extends BaseIntentService {

    private static final String TAG = "LoadOrderService";
    /**
     * The key is the package name followed directly by the full class name, so the package appears
     * twice:
     * "com.jalberix.android.driver.servicescom.jalberix.android.driver.services.LoadOrderService.extra_order_id".
     */
    private static final String EXTRA_ORDER_ID = LoadOrderService.class.getPackage().getName() +
            LoadOrderService.class.getName() + ".extra_order_id";

    public static void loadCurrentOrder(final Context context) {
        context.startService(new Intent(context, LoadOrderService.class));
    }

    public static void loadOrderById(final Context context, int orderId) {
        Intent loadOrder = new Intent(context, LoadOrderService.class);
        loadOrder.putExtra(EXTRA_ORDER_ID, orderId);
        context.startService(loadOrder);
    }

    public LoadOrderService() {
        super("LoadOrderService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "Received request for load order");

        BaseApplication baseApplication = getBaseApplication();

        OrderToDriver orderToDriver = baseApplication.getProcessingOrder();
        if (orderToDriver != null) {
            orderToDriver.setStatus("UNCONFIRMED");
            baseApplication.notifyWithOrder(orderToDriver);
        } else {
            Log.i(TAG, "Loading current order...");

            DriverApi api = baseApplication.getApi();
            boolean hasInternetConnection = NetworkUtils.hasInternet(baseApplication);

            long beginTime = System.currentTimeMillis();
            OrderToDriver order = null;

            if (!intent.hasExtra(EXTRA_ORDER_ID)) {
                Log.e(TAG, "Error -> orderId is missing!");
            } else {
                if (hasInternetConnection) {
                    // The default of 0 is never used, because hasExtra was checked above.
                    int orderId = intent.getIntExtra(EXTRA_ORDER_ID, 0);
                    // Without internet, order stays null and the result is logged as no current
                    // order.
                    order = api.getOrderById(orderId);
                }

                long endTime = System.currentTimeMillis();

                if (order == null) {
                    Log.i(TAG, "Driver has no current order");
                }
                else {
                    Log.i(TAG, "Received current order");

                    // Client time halfway between request and response
                    long clientTime = (endTime + beginTime) / 2L;
                    DateUtils.synchronizeWithServer(order.getServerTime(), clientTime);
                    baseApplication.setProcessingOrder(order, true);
                }
            }
        }
    }
}
