/*
 * Builds every backend URL from one host plus fixed API prefixes; the host comes from the system
 * property driver.backend.url, with a built-in default. DriverApi takes its endpoints from these
 * constants. It builds the login request body through login().setCredentials, which URL-encodes
 * both values into the LOGIN template. resolvePhotoUrl turns server-relative photo paths into
 * absolute URLs on the same host.
 */
package com.jalberix.android.driver.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DriverApiUrl {

    /**
     * HOST must end with a slash, because the prefixes below append path segments directly. An
     * empty property value makes the substring on the next line throw during class initialization.
     */
    private static final String HOST = System.getProperty("driver.backend.url", "https://driver-backend.example/");
    /**
     * HOST without its trailing slash, so a path starting with "/" can be appended without
     * doubling the slash.
     */
    private static final String HOST_ONLY = HOST.substring(0, HOST.length() - 1);

    private static final String AUTH_API = HOST + "api/auth/";
    private static final String DRIVER_API = HOST + "api/v1/driver/";
    private static final String DRIVER_API_V2 = HOST + "api/v2/driver/";
    private static final String RECOVERY_API = HOST + "api/recovery/driver/";
    private static final String GEO_API = HOST + "api/geo/";

    /** The login form, posted to LOGIN_BASE as its body. */
    public static final String LOGIN = "username=38%s&password=%s";
    public static final String LOGIN_BASE = AUTH_API + "login";
    /**
     * Answer, order lookups and ride info use the v2 prefix, and the other driver endpoints use
     * v1.
     */
    public static final String ANSWER = DRIVER_API_V2 + "answer";
    public static final String GET_ORDER_BY_ID = DRIVER_API_V2 + "getOrderById";
    public static final String GET_ORDER_STATE = DRIVER_API_V2 + "getOrderState";
    public static final String GET_CURRENT_ORDER = DRIVER_API_V2 + "getCurrentOrder";
    public static final String GET_RIDE_INFO = DRIVER_API_V2 + "rideInfo";
    public static final String LOGOUT = AUTH_API + "logout";
    public static final String SEND_REGISTRATION_ID = DRIVER_API + "regId";
    public static final String UPDATE_GCM = DRIVER_API + "updatePushInfo";
    public static final String TEST_GCM = DRIVER_API + "test_gcm";
    public static final String SET_TIME = DRIVER_API + "setTimeFromDriver";
    public static final String UPDATE_ORDER_STATUS = DRIVER_API + "updateOrderStatus";
    public static final String SEND_ERROR = DRIVER_API + "sendError";
    public static final String GET_SMS_FOR_RECOVERY = RECOVERY_API + "getSMSCodeForDriver";
    public static final String RECOVER_PASSWORD = RECOVERY_API + "recoverPassword";
    public static final String CHANGE_PASSWORD = DRIVER_API + "changePassword";
    public static final String UPDATE_DRIVER_STATUS = DRIVER_API + "updateDriverStatus";
    public static final String SEND_COORDINATES = DRIVER_API + "sendCoordinates";
    public static final String ORDERS_HISTORY = DRIVER_API + "ordersHistoryForPeriod";
    public static final String GET_STATISTICS = DRIVER_API + "getStatistics";
    public static final String GET_HISTORY_STATISTICS = DRIVER_API + "getHistoryStatistics";
    /**
     * Already includes the query "?all"; DriverApi fetches it by GET.
     */
    public static final String GET_DRIVERS_NEAR_ME = DRIVER_API + "driver?all";
    public static final String GET_PROFILE = DRIVER_API + "profile";
    public static final String TEST_API_VERSION = DRIVER_API + "testApi";
    public static final String GET_BALANCE = DRIVER_API + "getBalance";
    public static final String GET_BALANCE_AND_RATING = DRIVER_API + "balanceAndRating";
    public static final String GET_TARIFF_FOR_STAYING = DRIVER_API + "tariffForStaying";
    public static final String DIRECTIONS = GEO_API + "directions";
    public static final String GET_CAR_NUMBERS = DRIVER_API + "getCarNumbers";
    /**
     * DriverApi reads this URL as it is by GET, and writes to it by PUT with the class name
     * appended after a slash.
     */
    public static final String CURRENT_CAR_CLASS = DRIVER_API + "currentClass";
    public static final String TARIFFS = DRIVER_API + "tariffs";
    public static final String CHECK_CAR = DRIVER_API + "checkCar";
    public static final String DEVICE_DESCRIPTION = DRIVER_API + "deviceDescription";
    public static final String GET_CANCELLATIONS = DRIVER_API + "cancellation";
    public static final String UPDATE_OPTIONS = DRIVER_API + "updateOptions";
    public static final String GET_OPTIONS = DRIVER_API + "options";
    public static final String TRANSFER = DRIVER_API + "doMoneyTransfer";

    public static final String TYPE_NOTIFICATION = "custom_notification";
    public static final String TYPE_FUNDS = "change_funds";
    public static final String TYPE_MISSED_ORDER = "missed_order";
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_CLIENT_IS_COMING = "go_out";
    public static final String TYPE_DELETED = "driver_deleted";
    public static final String APPLICATION_GOOGLE_PLAY_URL = "market://details?id=com.jalberix.android.driver";

    /**
     * "/photos/1.jpg" becomes HOST_ONLY + "/photos/1.jpg". A path that does not start with a
     * slash, such as a full URL, is returned unchanged. A null photoPath throws
     * NullPointerException.
     */
    public static String resolvePhotoUrl(String photoPath) {
        if (photoPath.startsWith("/"))
            return HOST_ONLY + photoPath;
        else
            return photoPath;
    }

    public static LoginFormBuilder login() {
        return new LoginFormBuilder(LOGIN);
    }

    public static class LoginFormBuilder {

        /**
         * The format template; setCredentials only reads it, so one builder can format more than
         * once.
         */
        private String form;

        LoginFormBuilder(String form) {
            this.form = form;
        }

        /**
         * Fills the two %s slots in order, login then password, after encoding them; the template
         * already puts "38" before the login. For example, login "501" and password "a b&c" give
         * "username=38501&password=a+b%26c".
         */
        public String setCredentials(String login, String password) {
            return String.format(form, encode(login), encode(password));
        }

        // Credentials go into the form body, so reserved characters must be escaped
        private static String encode(String value) {
            // A null value stays null, and String.format writes it as the text "null".
            if (value == null) {
                return null;
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The Java platform always supports UTF-8, so this fallback to the unencoded value
                // does not run in practice.
                return value;
            }
        }
    }
}
