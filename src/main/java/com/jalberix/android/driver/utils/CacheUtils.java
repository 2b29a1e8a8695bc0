/*
 * Persists per-user data as JSON strings in the application's SharedPreferences. Each key is built
 * from the phone number, a short discriminator and, for period data, the period start. Typed store
 * and load pairs wrap the private generic store and load; when the phone is null nothing is read
 * or written, and loads return null. Period data also gets a companion '_full' flag, set once the
 * period lies wholly in the past, which load reports through LoadResult.loadedFully.
 */
package com.jalberix.android.driver.utils;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.jalberix.android.driver.base.BaseApplication;
import com.jalberix.android.driver.entities.BalanceAndRating;
import com.jalberix.android.driver.entities.DriversNearMe;
import com.jalberix.android.driver.entities.OrderToDriver;
import com.jalberix.android.driver.entities.generic.IntegerArrayList;
import com.jalberix.android.driver.entities.generic.OrderHistoryToDriverArrayList;
import com.jalberix.android.driver.entities.generic.StringFloatMap;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;
import com.jalberix.server.dao.models.transport.Period;

import java.util.ArrayList;

public class CacheUtils {

	/**
	 * Integer encoding for boolean flags, used by storeDeleted and loadDeleted.
	 */
	public static final int TRUE = 1;
	public static final int FALSE = 0;
	
	//multiple key discriminators
	private static final String DISCRIMINATOR_BENEFITS = "b";
	private static final String DISCRIMINATOR_HISTORY = "h";
	
	//one key discriminators
	private static final String DISCRIMINATOR_CURRENT_CLASS = "cc";
	private static final String DISCRIMINATOR_TARIFFS = "t";
	private static final String DISCRIMINATOR_CURRENT_ORDER = "co";
	private static final String DISCRIMINATOR_CARS_NUMBER = "cn";
	private static final String DISCRIMINATOR_BALANCE_AND_RATING = "br";
	private static final String DISCRIMINATOR_STAYING_TIME = "st";
	private static final String DISCRIMINATOR_BONUSES_DIALOG_SHOWTIME = "bdst";
	private static final String DISCRIMINATOR_CANCELLATIONS = "cnl";
	private static final String DISCRIMINATOR_DELETED = "del";
	
	/**
	 * Public so that callers can use it with the generic store and load; it has one key per user,
	 * e.g. 'p_bbd' for phone 'p'.
	 */
	public static final String DISCRIMINATOR_BENEFITS_BY_DAY = "bbd";
	
	/**
	 * Maximum age in milliseconds of cached car counts before loadCarsNumbers treats them as
	 * stale.
	 */
	private static final int TIME_CARS_NUMBER_STALE = 60000; //1 minute
	
	private static final String TAG = "CacheUtils";
	
	private final Gson gson = new Gson();
	private final BaseApplication baseApplication;
	
	public CacheUtils(BaseApplication baseApplication) {
		this.baseApplication = baseApplication;
		// Passing null writes a null string, which SharedPreferences treats as removing the key,
		// so counts from an earlier session are dropped; with a null phone this does nothing.
		storeCarsNumbers(null);
	}
	
	/*
	 *  Multiple requests
	 */

	public LoadResult<IntegerArrayList> getBenefits(Period period) {
		// The lookup uses only the period start, so any period with the same start gets the same
		// cached list, whatever its end.
		return load(DISCRIMINATOR_BENEFITS, period.getTimeFrom(), IntegerArrayList.class);
	}
	
	public void storeBenefits(Period period, ArrayList<Integer> benefits) {
		// A null list is not cached, so a later load still misses; the entry is flagged fully
		// stored only if the period ended more than five seconds ago.
		if (benefits != null)
			store(DISCRIMINATOR_BENEFITS, period.getTimeFrom(), benefits, periodFromPast(period));
	}
	
	public LoadResult<OrderHistoryToDriverArrayList> getOrdersHistory(Period period) {
		return load(DISCRIMINATOR_HISTORY, period.getTimeFrom(), OrderHistoryToDriverArrayList.class);
	}
	
	public void storeOrdersHistory(Period period, ArrayList<OrdersHistoryToDriver> ordersHistory) {
		if (ordersHistory != null)
			store(DISCRIMINATOR_HISTORY, period.getTimeFrom(), ordersHistory, periodFromPast(period));
	}
	
	/*
	 * Single requests
	 */

	public void storeCurrentClass(String carClass) {
		// Single-key entries pass -1 as key, which generateKey leaves out, so each user has one
		// slot per discriminator.
		if (carClass != null)
			store(DISCRIMINATOR_CURRENT_CLASS, -1L, carClass, false);
	}
	
	public String loadCurrentClass() {
		return load(DISCRIMINATOR_CURRENT_CLASS, String.class);
	}
	
	public void storeTariffs(StringFloatMap tariffs) {
		// Unlike storeCurrentClass, a null map is written here, which removes the cached tariffs.
		store(DISCRIMINATOR_TARIFFS, -1L, tariffs, false);
	}
	
	public StringFloatMap loadTariffs() {
		return load(DISCRIMINATOR_TARIFFS, StringFloatMap.class);
	}
	
	public boolean storeCurrentOrder(OrderToDriver order) {
		// Returns the commit result; a null order clears the slot.
		return store(DISCRIMINATOR_CURRENT_ORDER, -1L, order, false);
	}
	
	public OrderToDriver loadCurrentOrder() {
		return load(DISCRIMINATOR_CURRENT_ORDER, OrderToDriver.class);
	}

	public boolean storeCarsNumbers(DriversNearMe carsNumbers) {
		return store(DISCRIMINATOR_CARS_NUMBER, -1L, carsNumbers, false);
	}

	public DriversNearMe loadCarsNumbers() {
		long now = System.currentTimeMillis();
		DriversNearMe carsNumbers = load(DISCRIMINATOR_CARS_NUMBER, DriversNearMe.class);
		// Example: with now at 100000, a timestamp of 40000 is still returned, while 39999 is
		// older than 60000 ms and yields null, as does a missing entry.
		if (carsNumbers == null)
			return null;
		else if (carsNumbers.getTimestamp() >= now - TIME_CARS_NUMBER_STALE)
			return carsNumbers;
		return null;
	}

	public boolean storeBalanceAndRating(BalanceAndRating balanceAndRating) {
		return store(DISCRIMINATOR_BALANCE_AND_RATING, -1L, balanceAndRating, false);
	}

	public BalanceAndRating loadBalanceAndRating() {
		return load(DISCRIMINATOR_BALANCE_AND_RATING, BalanceAndRating.class);
	}

	/**
	 * Changes only the balance of an already cached value; with nothing cached, the new balance is
	 * dropped.
	 */
	public void updateBalance(float newBalance) {
		BalanceAndRating br = loadBalanceAndRating();
		if (br != null) {
			br.setBalance(newBalance);
			storeBalanceAndRating(br);
		}
	}

	public boolean storeStayingTime(long stayingTime) {
		// Boxed so that the generic store serializes it as JSON; key 0 is left out of the key just
		// as -1 is.
		return store(DISCRIMINATOR_STAYING_TIME, Long.valueOf(stayingTime));
	}
	
	public long loadStayingTime() {
		Long stayingTime = load(DISCRIMINATOR_STAYING_TIME, Long.class);
		// -1 is returned when nothing is stored or the phone is null.
		if (stayingTime == null)
			return -1;
		return stayingTime.longValue();
	}

	public boolean storeBonusesDialogShowtime(long time) {
		return store(DISCRIMINATOR_BONUSES_DIALOG_SHOWTIME, Long.valueOf(time));
	}

	public long loadBonusesDialogShowtime() {
		Long showTime = load(DISCRIMINATOR_BONUSES_DIALOG_SHOWTIME, Long.class);
		if (showTime == null)
			return -1;
		return showTime.longValue();
	}

	public boolean storeCancellations(int cancellations) {
		return store(DISCRIMINATOR_CANCELLATIONS, Integer.valueOf(cancellations));
	}

	public int loadCancellations() {
		Integer cancellations = load(DISCRIMINATOR_CANCELLATIONS, Integer.class);
		if (cancellations != null)
			return cancellations.intValue();
		// -1 means no cached count, which keeps it distinct from a real count of 0.
		return -1;
	}

	public boolean storeDeleted(boolean deleted) {
		return store(DISCRIMINATOR_DELETED,
					deleted ? Integer.valueOf(TRUE) : Integer.valueOf(FALSE));
	}

	public boolean loadDeleted() {
		Integer deleted = load(DISCRIMINATOR_DELETED, Integer.class);
		// Anything other than a stored TRUE, including a missing entry, reads as not deleted.
		return deleted != null && deleted.intValue() == TRUE;
	}
	
	
	/*
	 * Generics
	 */
	
	public boolean store(String discriminator, Object value) {
		// Key 0 is not positive, so the generated key has no suffix, and the full flag is never
		// set.
		return store(discriminator, 0L, value, false);
	}

	public <T> T load(String discriminator, Class<T> classOfResult) {
		LoadResult<T> result = load(discriminator, 0L, classOfResult);
		// Unwraps LoadResult, so null means that nothing is stored or the phone is null;
		// loadedFully is dropped.
		return result == null ? null : result.result;
	}
	
	/**
	 * Serializes the value with Gson and writes it, plus the '_full' flag when fullyStored is
	 * true, in one commit whose success is returned; a false fullyStored leaves any earlier flag
	 * in place.
	 */
	private boolean store(String discriminator, long key, Object value, boolean fullyStored) {
		boolean result;
		String login = baseApplication.getPhone();
		if (login == null) {
			Log.e(TAG, "Phone is null");
			result = false;
		} else {
			String generatedKey = generateKey(login, discriminator, key);
			String keyFullyStored = generateKeyStoreState(generatedKey);
			SharedPreferences pefs = baseApplication.getSettings();
			String strValue = value == null ? null : gson.toJson(value);
			SharedPreferences.Editor editor = pefs.edit();
			editor.putString(generatedKey, strValue);
			if (fullyStored)
				editor.putBoolean(keyFullyStored, true);
			// commit writes synchronously and reports success, which the typed store methods pass
			// on to their callers.
			result = editor.commit();
			Log.i(TAG, "stored " + generatedKey + ": " + strValue);
		}
		return result;
	}
	
	/**
	 * Returns null when the phone is null or no string is stored; otherwise returns a LoadResult
	 * with the Gson-parsed value and whether the '_full' flag is set.
	 */
	private <T> LoadResult<T> load(String discriminator, long key, Class<T> classOfResult) {
		LoadResult<T> result = null;
		String login = baseApplication.getPhone();
		if (login == null) {
			Log.e(TAG, "Phone is null");
		} else {
			String generatedKey = generateKey(login, discriminator, key);
			String keyFullyStored = generateKeyStoreState(generatedKey);
			SharedPreferences pefs = baseApplication.getSettings();
			String strValue = pefs.getString(generatedKey, null);
			
			if (strValue != null ) {
				Log.i(TAG, "loaded " + generatedKey + ": " + strValue);
				result = new LoadResult<T>();
				result.loadedFully = pefs.getBoolean(keyFullyStored, false);
				result.result = gson.fromJson(strValue, classOfResult);
			}
		}
		
		return result;
	}

	private boolean periodFromPast(Period period) {
		// True when the period ended more than 5000 ms before now; e.g. with now at 20000, an end
		// of 14999 counts as past and an end of 15000 does not.
		return period.getTimeTo() < System.currentTimeMillis() - 5000;
	}

	private String generateKey(String login, String discriminator, long key) {
		// Keys above zero become a suffix: login 'p', discriminator 'b' and key 1700 give
		// 'p_b_1700', while 0 or -1 gives 'p_b'.
		return key > 0 ? String.format("%s_%s_%d", login, discriminator, key) : String.format("%s_%s", login, discriminator);
	}
	
	private String generateKeyStoreState(String generatedKey) {
		// Flag key derived from a data key, e.g. 'p_b_1700_full'.
		return String.format("%s_full", generatedKey);
	}

	/**
	 * Pairs the parsed value with loadedFully, which tells whether the entry was stored after its
	 * period had ended.
	 */
	public class LoadResult<T> {
		public boolean loadedFully;
		public T result;
	}
}
