/*
 * Central holder of fixed values: uppercase string codes for car classes, order states and driver
 * states; lowercase codes for payment types, order types, devices and car or driver feature keys;
 * and numeric timeouts, limits and counts. The Guava immutable sets group several of these codes,
 * and some of them spell the same strings out again as literals, so a code changed in one place
 * must be changed everywhere it appears. A few millisecond values are derived from second values
 * declared just above them, so those pairs stay in step when the seconds change.
 */
package com.jalberix.server.utils;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public final class Constants {

	public static final int MAX_RATING = 5;
	public static final String CAR_CLASS_STANDART = "STANDART";
	public static final String CAR_CLASS_BUSINESS = "BUSINESS";
	public static final String CAR_CLASS_COMFORT = "COMFORT";
	public static final String CAR_CLASS_LUXURY = "LUXURY";

	public static final int MOBILE_CLIENT_REGISTER_TIMEOUT = 5;
	public static final int MOBILE_CLIENT_ONE_MORE_SMS_TIMEOUT = 1;
	public static final int MOBILE_CLIENT_REGISTER_CONFIRMATION_TRIES = 3;
	// в минутах
	public static final int DRIVERS_PASSWORD_RECOVERY_TIME_MINUTES = 10;

	/**
	 * Payment and order type codes are lowercase, while car class and order status codes are
	 * uppercase, so the two groups cannot be mixed up by a case-insensitive comparison.
	 */
	public static final String ORDER_PAYMENT_TYPE_CASH = "cash";
	public static final String ORDER_PAYMENT_TYPE_CASHLESS = "cashless";


	public static final String ORDER_TYPE_NORMAL = "normal";
	public static final String ORDER_TYPE_CITY_RIDE = "city_ride";


	public static final int MAX_ADDRESSES_AMOUNT = 4;

	/**
	 * Each order status code is the same string as its constant name, for example ORDER_PAUSED
	 * equals "PAUSED".
	 */
	public static final String ORDER_UNCONFIRMED = "UNCONFIRMED";
	public static final String ORDER_MOVING_TO_CLIENT = "MOVING_TO_CLIENT";
	public static final String ORDER_PAUSED = "PAUSED";
	public static final String ORDER_PAUSED_FROM_WITH_PASSENGER = "PAUSED_FROM_WITH_PASSENGER";
	public static final String ORDER_WITH_PASSENGER = "WITH_PASSENGER";

	public static final String ORDER_DRIVER_BROKEN = "DRIVER_BROKEN";

	public static final String ORDER_CANCELLED_BY_CLIENT = "CANCELLED_BY_CLIENT";
	public static final String ORDER_CANCELLED_BY_DRIVER = "CANCELLED_BY_DRIVER";

	public static final String ORDER_DECLINED_BY_CLIENT = "DECLINED_BY_CLIENT";
	public static final String ORDER_DECLINED_BY_DRIVER = "DECLINED_BY_DRIVER";

	public static final String ORDER_COMPLETED = "COMPLETED";

	public static final String ORDER_ON_PLACE = "ON_PLACE";

	public static final String ORDER_CITY_RIDE = "CITY_RIDE";


	public static final String DRIVER_ACCEPT_TRUE = "y";
	public static final String DRIVER_ACCEPT_FALSE = "n";
	/**
	 * Holds exactly the two accept codes "y" and "n". The Guava immutable set rejects changes at
	 * runtime with UnsupportedOperationException.
	 */
	public static final Set<String> DRIVER_ANSWERS = ImmutableSet.of(DRIVER_ACCEPT_TRUE, DRIVER_ACCEPT_FALSE);

	// какие статусы использует водитель
	public static final Set<String> DRIVER_STATUSES_AVAILABLE_FOR_DRIVER = ImmutableSet.of("AVAILABLE", "UNAVAILABLE");
	// все статусы водителя
	public static final Set<String> DRIVER_STATUSES = ImmutableSet.of("PROCESSING_ORDER", "AVAILABLE", "UNAVAILABLE");

	/**
	 * Eight order statuses, written as literals that must equal the ORDER_* values above.
	 * UNCONFIRMED, MOVING_TO_CLIENT, CANCELLED_BY_CLIENT and both DECLINED_* codes are not in the
	 * set.
	 */
	public static final Set<String> ORDER_STATUSES_AVAILABLE_FOR_DRIVER = ImmutableSet.of("WITH_PASSENGER", "ON_PLACE",
			"COMPLETED", "CITY_RIDE", "PAUSED", "CANCELLED_BY_DRIVER", "PAUSED_FROM_WITH_PASSENGER", "DRIVER_BROKEN");


	public static final String DEVICE_IOS = "ios";
	public static final String DEVICE_ANDROID = "android";

	/**
	 * These three codes repeat the literals in DRIVER_STATUSES, and two of them repeat those in
	 * DRIVER_STATUSES_AVAILABLE_FOR_DRIVER, so all copies must match.
	 */
	public static final String DRIVER_STATUS_UNAVAILABLE = "UNAVAILABLE";
	public static final String DRIVER_STATUS_PROCESSING_ORDER = "PROCESSING_ORDER";
	public static final String DRIVER_STATUS_AVAILABLE = "AVAILABLE";


	// время (в сек.), в течение которого данные по водителю ещё актуальны
	public static final int TIME_DRIVERS_DATA_ACTUAL_SEC = 60 * 5;
	/**
	 * 300 s times 1000L gives 300000 ms. The long literal makes the multiplication run in long
	 * arithmetic.
	 */
	public static final long TIME_DRIVERS_DATA_ACTUAL_MILLIS = TIME_DRIVERS_DATA_ACTUAL_SEC * 1000L;
	// время, отведенное водителю для принятия решения по заявке
	public static final int TIME_FOR_DRIVERS_ANSWER_SEC = 30;
	/**
	 * Holds milliseconds even though the name has no unit: 30 s times 1000L gives 30000 ms.
	 */
	public static final long TIME_FOR_DRIVERS_ANSWER = TIME_FOR_DRIVERS_ANSWER_SEC * 1000L;
	// шаг округления времени прибытия машины (мс)
	public static final int TIME_ROUNDING_FOR_TIME_COMING = 1000 * 60 * 5;
	// радиус поиска водителей рядом (км)
	public static final int RADIUS_FOR_DRIVERS_NEAR_ME_KM = 3;

	// максимальное количество отказов
	public static final int MAXIMUM_CANCELLATIONS = 3;
	// время жизни отказов (секунды)
	public static final int TIME_TO_LIVE_CANCELLATION = 60 * 3;

	/**
	 * The limit is negative, so a balance of -50 is allowed to stand.
	 */
	public static final int DRIVER_BALANCE_LIMIT = -50; // нижний предел баланса водителя
	/**
	 * Starting at 100 leaves a range of 150 units before the -50 limit is reached.
	 */
	public static final int INITIAL_DRIVER_BALANCE = 100;


	// Ключи фич авто:
	// минивэн
	public static final String FEATURE_CAR_MINIVAN = "minivan";
	// вода
	public static final String FEATURE_CAR_WATER = "water";
	// кожаный салон
	public static final String FEATURE_CAR_LEATHER = "leather";
	// Зар. У-во
	public static final String FEATURE_CAR_CHARGER = "charger";
	// Крепление для детских автокресел
	public static final String FEATURE_CAR_BABYSEAT = "babyseat";
	// Можно перевозить животных
	public static final String FEATURE_CAR_ANIMAL = "animal";
	// "Можно взять большой багаж"
	public static final String FEATURE_CAR_LUGGAGE = "luggage";
	// "Messenger Service"
	public static final String FEATURE_CAR_COURIER = "courier";
	// "Shop Service" (can buy stuf for customer in shops)
	public static final String FEATURE_CAR_PRODUCTS = "products";
	// "Terminal"
	public static final String FEATURE_CAR_TERMINAL = "terminal";
	public static final String FEATURE_CAR_DRIVER = "driver";

	public static final String FEATURE_CAR_WIFI = "wifi";
	public static final String FEATURE_CAR_MINIBAR = "minibar";


	// язык водителя - английский
	public static final String FEATURE_DRIVER_EN = "lang_en";
	/**
	 * The French and German keys follow the same "lang_" prefix as FEATURE_DRIVER_EN, which is the
	 * FEATURE_DRIVER_LANG value plus an underscore and a language code.
	 */
	public static final String FEATURE_DRIVER_FR = "lang_fr";
	public static final String FEATURE_DRIVER_DE = "lang_de";


	// language of driver:
	public static final String FEATURE_DRIVER_LANG = "lang";


	public static final String TAG_REG_ID = "reg_id";
	public static final String TAG_CAR_NUMBER = "carNum";

	public static final int RESTORING_ORDERS_COUNT = 20;

	/**
	 * The private constructor, together with the final class, means the class can be neither
	 * instantiated nor subclassed, so it serves only as a namespace for its static fields.
	 */
	private Constants() {
	}

}
