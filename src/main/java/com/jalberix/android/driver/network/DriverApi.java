/*
 * Gives the driver app one method per server request, and every method goes through a single
 * Client built from the application context. Each method builds a body, often a StringValue, then
 * posts or gets it at a DriverApiUrl endpoint. Failures come back as values instead of exceptions:
 * false, null, -1, an empty array or a FAIL-style enum. Only sendCoordinates rethrows them. Every
 * handled failure goes through handleException, which both logs it and reports it to analytics.
 * login runs a fixed four-request sequence, and close releases the shared client.
 */
package com.jalberix.android.driver.network;

import android.os.Build;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.StandardExceptionParser;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.entities.BalanceResponse;
import com.jalberix.android.driver.entities.CancellationsResponse;
import com.jalberix.android.driver.entities.DriverStatus;
import com.jalberix.android.driver.entities.DriversNearMe;
import com.jalberix.android.driver.entities.MoneyTransfer;
import com.jalberix.android.driver.entities.OrderOption;
import com.jalberix.android.driver.entities.OrderStatus;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.entities.Profile;
import com.jalberix.android.driver.entities.RideInfoForDriver;
import com.jalberix.android.driver.entities.StatusResponse;
import com.jalberix.android.driver.entities.generic.CountAndSumArrayList;
import com.jalberix.android.driver.entities.generic.IntegerArrayList;
import com.jalberix.android.driver.entities.generic.OrderHistoryToDriverArrayList;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.android.driver.entities.generic.StringIntegerMap;
import com.jalberix.android.driver.model.DriverAnswer;
import com.jalberix.android.driver.utils.Log;
import com.jalberix.server.dao.models.transport.CountAndSum;
import com.jalberix.server.dao.models.transport.DriversPasswordRecoveryInfo;
import com.jalberix.server.dao.models.transport.LatLon;
import com.jalberix.server.dao.models.transport.Period;
import com.jalberix.server.dao.models.transport.ShortRideInfoForDriver;
import com.jalberix.server.dao.models.transport.StringValue;

import java.io.IOException;
import java.util.ArrayList;

public class DriverApi {

    /**
     * Log sub-tags; handleException prefixes them with "DriverApi.".
     */
    private static final String SUBTAG_LOGIN = "login";
    private static final String SUBTAG_LOGOUT = "logout";

    /**
     * The single Client that every request method uses; close() closes it.
     */
    private final Client client;
    /**
     * Analytics tracker that receives both exception reports and the driver-status event.
     */
    private final EasyTracker easyTracker;
    private final StandardExceptionParser standardExceptionParser;

    public DriverApi(BaseApplication context) {
        client = new Client(context);
        easyTracker = EasyTracker.getInstance(context);
        standardExceptionParser = new StandardExceptionParser(context, null);
    }

    /**
     * Central failure path: it logs under the tag "DriverApi.<subTag>" with the stack trace, then
     * sends a non-fatal exception hit whose description is built from the current thread's name
     * and the exception. It never rethrows, so each caller chooses its own fallback value.
     */
    private void handleException(String subTag, Exception e) {
        Log.e("DriverApi." + subTag, e.getMessage(), e);
        easyTracker.send(MapBuilder.createException(standardExceptionParser.getDescription(Thread.currentThread().getName(),
                e), false).build());
    }

    /**
     * Wraps regId in a StringValue and posts it without reading a reply; returns true only when
     * the post does not throw.
     */
    public boolean sendRegistrationId(String regId) {
        String url = DriverApiUrl.SEND_REGISTRATION_ID;
        StringValue regIdObj = new StringValue();
        regIdObj.setValue(regId);
        try {
            client.post(regIdObj, url, null);
            return true;
        } catch (Exception e) {
            handleException("sendRegistrationId", e);
            return false;
        }
    }

    /**
     * Logs in through four requests in a fixed order, and each must succeed before the next is
     * sent: the URL-encoded login form, the API check, the car check and the device description. A
     * ServerErrorException from any step is mapped by its code. For example, a 400 raised by the
     * car check returns NO_CARS_OR_BAD_CAR_NUMBER even though the login form was accepted.
     */
    public LoginResult login(String login, String password, String carNumber) {
        String url = DriverApiUrl.LOGIN_BASE;
        try {
            StatusResponse statusResponse = client.postForm(DriverApiUrl.login().setCredentials(login, password), url, StatusResponse.class);
            // A code of -1 stops the sequence before the other three requests are sent. A null
            // response throws NullPointerException here, which the generic catch turns into FAIL.
            if (statusResponse.code == -1) {
                return LoginResult.DELETED;
            }
            url = DriverApiUrl.TEST_API_VERSION;
            // Posts the bare constant 32; a 505 reply maps to OLD_API below.
            client.post(32, url, null);

            url = DriverApiUrl.CHECK_CAR;
            // With no car number, the check is posted with a null body rather than an empty
            // StringValue.
            StringValue carNumberObj = (carNumber == null) ? null : new StringValue(carNumber);
            client.post(carNumberObj, url, null);

            url = DriverApiUrl.DEVICE_DESCRIPTION;
            // For example, manufacturer MakerA, model M1 and SDK 19 give "MakerA M1, API: 19". It
            // is posted as a plain string, not as a StringValue.
            String deviceDescription = String.format("%s %s, API: %d", Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
            client.post(deviceDescription, url, null);

            return LoginResult.SUCCESS;
        } catch (ServerErrorException e) {
            int errorCode = e.getErrorCode();
            // Only these four codes get their own result and a plain log line. Any other code is
            // reported through handleException, and because default does not return, it ends at
            // FAIL after the catch.
            switch (errorCode) {
                case 401:
                    Log.e("ContentManager.login()", "Unauthorized");
                    return LoginResult.UNAUTHORIZED;
                case 505:
                    Log.e("ContentManager.login()", "Old API");
                    return LoginResult.OLD_API;
                case 400:
                    Log.e("ContentManager.login()", "Driver has no cars or specified car is not available");
                    return LoginResult.NO_CARS_OR_BAD_CAR_NUMBER;
                case 300:
                    Log.i(SUBTAG_LOGIN, "Driver has many cars");
                    return LoginResult.MULTIPLE_CARS;
                default:
                    handleException(SUBTAG_LOGIN, e);
            }
        } catch (Exception e) {
            // Network, parsing and every other non-server exception also end as FAIL.
            handleException(SUBTAG_LOGIN, e);
        }

        return LoginResult.FAIL;
    }

    /**
     * Posts an empty body to the logout endpoint; returns true unless the post throws.
     */
    public boolean logout() {
        try {
            client.post(null, DriverApiUrl.LOGOUT, null);
            return true;
        } catch (Exception e) {
            handleException(SUBTAG_LOGOUT, e);
            return false;
        }
    }

    /**
     * Works like sendRegistrationId but targets the push-info update endpoint, and it builds the
     * StringValue through its constructor.
     */
    public boolean updateGcm(String regId) {
        String url = DriverApiUrl.UPDATE_GCM;
        StringValue regIdObj = new StringValue(regId);
        try {
            client.post(regIdObj, url, null);
            return true;
        } catch (Exception e) {
            handleException("updateGcm", e);
            return false;
        }
    }

    /**
     * Posts an empty body to the test-push endpoint; returns true unless the post throws.
     */
    public boolean sendTestGcm() {
        try {
            client.post(null, DriverApiUrl.TEST_GCM, null);
            return true;
        } catch (Exception e) {
            handleException("updateGcm", e);
            return false;
        }
    }

    /**
     * Posts the bare order id and reads the reply as OrderToDriver; returns null on any failure.
     */
    public OrderToDriver getOrderById(int orderId) {
        String url = DriverApiUrl.GET_ORDER_BY_ID;
        try {
            return client.post(orderId, url, OrderToDriver.class);
        } catch (Exception e) {
            handleException("getCurrentOrder", e);
            return null;
        }
    }

    /**
     * Sends the decision as a DriverAnswer and does not read the reply. Returns 0L on success and
     * -1L on failure.
     */
    public Long answer(boolean accept, int orderId) {
        String url = DriverApiUrl.ANSWER;

        DriverAnswer driverAnswer = new DriverAnswer();
        driverAnswer.setOrderId(orderId);
        driverAnswer.setAccept(accept ? "y" : "n");

        try {
            client.post(driverAnswer, url, null);
            return 0L;
        } catch (Exception e) {
            handleException("answer", e);
            return -1L;
        }
    }

    public boolean sendError(String errorText) {
        String url = DriverApiUrl.SEND_ERROR;
        StringValue errorObj = new StringValue();
        errorObj.setValue(errorText);
        try {
            client.post(errorObj, url, null);
            return true;
        } catch (Exception e) {
            handleException("sendError", e);
            return false;
        }
    }

    /**
     * The phone is sent with the literal prefix "38", so callers pass it without that prefix.
     * recoverPassword and the login form add the same prefix.
     */
    public boolean getSMSCodeForDriver(String phone) {
        String url = DriverApiUrl.GET_SMS_FOR_RECOVERY;
        StringValue phoneObjectToSend = new StringValue();
        phoneObjectToSend.setValue("38" + phone);
        try {
            client.post(phoneObjectToSend, url, null);
            return true;
        } catch (Exception e) {
            handleException("getSMSCodeForDriver", e);
            return false;
        }
    }

    public boolean changePassword(String password) {
        String url = DriverApiUrl.CHANGE_PASSWORD;
        StringValue obj = new StringValue();
        obj.setValue(password);
        try {
            client.post(obj, url, null);
            return true;
        } catch (Exception e) {
            handleException("changePassword", e);
            return false;
        }
    }

    /**
     * Posts the int timestamp and returns the server's Long. It returns null on failure, so
     * callers must check for null before using the value.
     */
    public Long setTime(int timestamp) {
        String url = DriverApiUrl.SET_TIME;
        try {
            return client.post(timestamp, url, Long.class);
        } catch (Exception e) {
            handleException("setTime", e);
            return null;
        }
    }

    /**
     * Sends the phone (with the same "38" prefix), the new password and the SMS code together in
     * one DriversPasswordRecoveryInfo.
     */
    public boolean recoverPassword(String phone, String password, String smsCode) {
        String url = DriverApiUrl.RECOVER_PASSWORD;
        DriversPasswordRecoveryInfo driversPasswordRecoveryInfo = new DriversPasswordRecoveryInfo();
        driversPasswordRecoveryInfo.setPhone("38" + phone);
        driversPasswordRecoveryInfo.setNewPassword(password);
        driversPasswordRecoveryInfo.setShortPass(smsCode);
        try {
            client.post(driversPasswordRecoveryInfo, url, null);
            return true;
        } catch (Exception e) {
            handleException("recoverPassword", e);
            return false;
        }
    }

    /**
     * Maps the status to its wire string and posts it. On success it records an analytics event
     * labelled with that string, with the current time in milliseconds as its value. A null
     * driverStatus throws NullPointerException from the switch, which sits outside the try, so the
     * exception reaches the caller.
     */
    public OperationResult updateDriverStatus(DriverStatus driverStatus) {
        String statusString = null;
        // Only AVAILABLE and UNAVAILABLE are mapped; for anything else the string stays null.
        switch (driverStatus) {
            case AVAILABLE:
                statusString = "AVAILABLE";
                break;
            case UNAVAILABLE:
                statusString = "UNAVAILABLE";
                break;
        }

        StringValue driverStatusInfo = new StringValue();
        driverStatusInfo.setValue(statusString);
        String url = DriverApiUrl.UPDATE_DRIVER_STATUS;
        try {
            client.post(driverStatusInfo, url, null);
            easyTracker.send(MapBuilder.createEvent("Driver", "Status updated", statusString, System.currentTimeMillis()).build());
            return OperationResult.SUCCESS;

        } catch (ServerErrorException e) {
            int errorCode = e.getErrorCode();
            // 401 and 403 get their own results, and 400 returns FAIL at once. Other codes are
            // only logged, not sent to analytics, and end at FAIL.
            switch (errorCode) {
                case 401:
                    Log.e("updateDriverStatus()", "Unauthorized");
                    return OperationResult.UNAUTHORIZED;
                case 403:
                    Log.i("updateDriverStatus()", "Driver has an order to process");
                    return OperationResult.HAS_ORDER;
                case 400:
                    Log.e("updateDriverStatus()", "Bad request");
                    return OperationResult.FAIL;
                default:
                    Log.e("updateDriverStatus()", e.getMessage(), e);
            }
        } catch (Exception e) {
            handleException("updateDriverStatus", e);
        }

        return OperationResult.FAIL;

    }

    /**
     * Posts the status's getValue() string and returns the server's Long, or -1L on failure. A
     * null orderStatus throws before the try is reached.
     */
    public Long updateOrderStatus(OrderStatus orderStatus) {

        String statusString = orderStatus.getValue();
        StringValue orderStatusInfo = new StringValue(statusString);
        String url = DriverApiUrl.UPDATE_ORDER_STATUS;

        try {
            return client.post(orderStatusInfo, url, Long.class);
        } catch (Exception e) {
            handleException("updateOrderStatus", e);
            return -1L;
        }
    }

    /**
     * The one request method that lets ServerErrorException and IOException reach the caller
     * instead of converting them, so a failed coordinate upload must be handled where it is
     * called.
     */
    public ShortRideInfoForDriver sendCoordinates(LatLon location) throws ServerErrorException, IOException {
        String url = DriverApiUrl.SEND_COORDINATES;
        return client.post(location, url, ShortRideInfoForDriver.class);
    }

    /**
     * Returns null on failure, as the other list queries do. Only getDirections and getCarNumbers
     * fall back to empty arrays.
     */
    public OrderHistoryToDriverArrayList ordersHistory(Period period) {
        String url = DriverApiUrl.ORDERS_HISTORY;
        try {
            return client.post(period, url, OrderHistoryToDriverArrayList.class);
        } catch (Exception e) {
            handleException("ordersHistory", e);
            return null;
        }
    }

    public ArrayList<Integer> getBenefits(Period period) {
        String url = DriverApiUrl.GET_STATISTICS;
        try {
            return client.post(period, url, IntegerArrayList.class);
        } catch (Exception e) {
            handleException("getBenefits", e);
            return null;
        }
    }

    /**
     * Uses GET rather than POST. assertNotNull turns a null map into an exception, so a null map
     * takes the same logged, null-returning path as a network failure. The timestamp is the local
     * time the reply arrived.
     */
    public DriversNearMe getDriversNearMeByClasses() {
        String url = DriverApiUrl.GET_DRIVERS_NEAR_ME;
        try {
            StringIntegerMap stringIntegerMap = client.get(url, StringIntegerMap.class);
            assertNotNull(stringIntegerMap);
            DriversNearMe driversNearMe = new DriversNearMe();
            driversNearMe.setTimestamp(System.currentTimeMillis());
            driversNearMe.setMap(stringIntegerMap);
            return driversNearMe;
        } catch (Exception e) {
            handleException("getDriversNearMeByClasses", e);
            return null;
        }
    }

    public ArrayList<CountAndSum> getHistoryStatistics(Period period) {
        String url = DriverApiUrl.GET_HISTORY_STATISTICS;
        try {
            return client.post(period, url, CountAndSumArrayList.class);
        } catch (Exception e) {
            handleException("getHistoryStatistics", e);
            return null;
        }
    }

    public Profile getProfile() {
        String url = DriverApiUrl.GET_PROFILE;
        try {
            return client.post(null, url, Profile.class);
        } catch (Exception e) {
            handleException("getProfile", e);
            return null;
        }
    }

    public RideInfoForDriver getRideInfo(int orderId) {
        String url = DriverApiUrl.GET_RIDE_INFO;
        try {
            return client.post(orderId, url, RideInfoForDriver.class);
        } catch (Exception e) {
            handleException("getRideInfo", e);
            return null;
        }
    }

    /**
     * Reads the reply as a primitive int and returns it boxed, so null means the request failed,
     * not a zero balance.
     */
    public Integer getBalance() {
        String url = DriverApiUrl.GET_BALANCE;
        try {
            return client.post(null, url, int.class);
        } catch (Exception e) {
            handleException("getBalance", e);
            return null;
        }
    }

    public Float getTariffForStaying() {
        String url = DriverApiUrl.GET_TARIFF_FOR_STAYING;
        try {
            return client.post(null, url, Float.class);
        } catch (Exception e) {
            handleException("getTariffForStaying", e);
            return null;
        }
    }

    /**
     * Posts the points and returns the reply as LatLon[]. On failure it returns an empty array
     * rather than null, so callers can iterate without a null check.
     */
    public LatLon[] getDirections(LatLon[] points) {
        String url = DriverApiUrl.DIRECTIONS;
        try {
            return client.post(points, url, LatLon[].class);
        } catch (Exception e) {
            handleException("getDirections", e);
            return new LatLon[0];
        }
    }


    /**
     * Uses the same empty-array fallback as getDirections.
     */
    public String[] getCarNumbers() {
        String url = DriverApiUrl.GET_CAR_NUMBERS;
        try {
            return client.post(null, url, String[].class);
        } catch (Exception e) {
            handleException("getCarNumbers", e);
            return new String[0];
        }
    }

    /**
     * Both the StringValue and its inner value must be non-null. If either is null, the call is
     * treated as a failure: it is logged and null is returned.
     */
    public String getCurrentCarClass() {
        String url = DriverApiUrl.CURRENT_CAR_CLASS;
        try {
            StringValue carClassStringValue = client.get(url, StringValue.class);
            assertNotNull(carClassStringValue);
            String carClass = carClassStringValue.getValue();
            assertNotNull(carClass);
            return carClass;
        } catch (Exception e) {
            handleException("getCurrentCarClass", e);
            return null;
        }
    }

    /**
     * The class name becomes a path segment, so "economy" gives ".../currentClass/economy". It is
     * sent by PUT with no body.
     */
    public boolean setCurrentCarClass(String carClassNew) {
        String url = DriverApiUrl.CURRENT_CAR_CLASS + "/" + carClassNew;
        try {
            client.put(null, url, null);
            return true;
        } catch (Exception e) {
            handleException("setCurrentCarClass", e);
            return false;
        }
    }

    public StringFloatMap getTariffs() {
        String url = DriverApiUrl.TARIFFS;
        try {
            return client.get(url, StringFloatMap.class);
        } catch (Exception e) {
            handleException("getTariffs", e);
            return null;
        }
    }

    public BalanceAndRating getBalanceAndRating() {
        String url = DriverApiUrl.GET_BALANCE_AND_RATING;
        try {
            return client.get(url, BalanceAndRating.class);
        } catch (Exception e) {
            handleException("getBalanceAndRating", e);
            return null;
        }
    }

    /**
     * Reads only the cancellation field of the reply. -1 signals failure, and a null reply also
     * gives -1 because the field access throws inside the try.
     */
    public int getAvailableCancellations() {
        try {
            return client.post(null, DriverApiUrl.GET_CANCELLATIONS, CancellationsResponse.class).cancellation;
        } catch (Exception e) {
            handleException("getAvailableCancellations", e);
            return -1;
        }
    }

    public OrderOption[] getOptions() {
        try {
            return client.get(DriverApiUrl.GET_OPTIONS, OrderOption[].class);
        } catch (Exception e) {
            handleException("getOptions", e);
            return null;
        }
    }

    /**
     * Posts the options and discards any reply; 0 means saved and -1 means failed.
     */
    public int saveOptions(OrderOption[] options) {
        try {
            client.post(options, DriverApiUrl.UPDATE_OPTIONS, OrderOption[].class);
            return 0;
        } catch (Exception e) {
            handleException("saveOptions", e);
            return -1;
        }
    }

    public BalanceResponse doMoneyTransfer(MoneyTransfer transfer) {
        try {
            return client.post(transfer, DriverApiUrl.TRANSFER, BalanceResponse.class);
        } catch (Exception e) {
            handleException("doMoneyTransfer", e);
            return null;
        }
    }


    /**
     * Results of updateDriverStatus; HAS_ORDER comes only from a 403 reply.
     */
    public enum OperationResult {
        FAIL, SUCCESS, UNAUTHORIZED, HAS_ORDER
    }

    /**
     * Turns a null response into NullPointerException, so the caller's own catch block handles it
     * like any other failure.
     */
    private void assertNotNull(Object object) {
        if (object == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Results of login. FAIL covers both unmapped server codes and non-server exceptions.
     */
    public enum LoginResult {
        FAIL, SUCCESS, UNAUTHORIZED, MULTIPLE_CARS, NO_CARS_OR_BAD_CAR_NUMBER, OLD_API, NO_CANCELLATIONS, DELETED
    }


    /**
     * Closes the shared Client that all request methods use.
     */
    public void close() {
        client.close();
    }
}
