/*
 * Checks the order-history screen against the seeded rides. It covers the period spinner, the
 * expandable list with one group per day and a count and sum on each, and the loading of a day's
 * orders when its group expands, from the cache when the cache holds that day. open builds the
 * screen and waits until every group shows its count. group renders a group to read one field,
 * text and spinner walk a view tree, and find picks a day by its sum.
 */
package com.jalberix.android.driver.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.TextUtils;
import com.jalberix.server.dao.models.transport.OrdersHistoryToDriver;
import com.jalberix.server.dao.models.transport.Period;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Month names indexed like Calendar.MONTH, with 0 for January; used to build the expected
     * spinner labels.
     */
    static final String[] MONTHS = {"Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август",
            "Сентябрь", "Октябрь", "Ноябрь", "Декабрь"};

    @Before
    public void setUp() throws Exception {
        Host.start();
        Session.login("0501111111", "1111");
    }

    @Test
    public void aPeriodListsItsDaysWithCountsAndSumsAndOneDayOpensToItsOrders() throws Exception {
        final HistoryActivity activity = open();
        IcsSpinner spinner = spinner(activity.getSupportActionBar().getCustomView());
        // Seven periods: the last week, the current month, then the five months before it.
        assertEquals(7, spinner.getCount());
        assertEquals("Последняя неделя", spinner.getItemAtPosition(0));
        assertEquals("Текущий месяц", spinner.getItemAtPosition(1));
        Calendar month = Calendar.getInstance();
        // Starting on day 1 means every month step lands on the first of a month.
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 2; i < 7; i++) {
            month.add(Calendar.MONTH, -1);
            assertEquals(MONTHS[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR), spinner.getItemAtPosition(i));
        }

        // The last week, newest first: today, then the six days before; the seeded rides are all in it.
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        // In the week view, group 0 is today and group 6 is six days ago.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        Calendar day = Calendar.getInstance();
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), group(list, 0, R.id.day));
        day.add(Calendar.DAY_OF_MONTH, -6);
        assertEquals(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), group(list, 6, R.id.day));
        int count = 0, sum = 0;
        for (int g = 0; g < 7; g++) {
            // The count and sum texts begin with the number, so only the first token is parsed;
            // for example "210 грн" gives 210.
            count += Integer.parseInt(group(list, g, R.id.count).split(" ")[0]);
            sum += Integer.parseInt(group(list, g, R.id.sum_day).split(" ")[0]);
        }
        // The week holds four rides worth 465 in all, and none of them is today.
        assertEquals(4, count);
        assertEquals(465, sum);
        assertEquals("0 заказов", group(list, 0, R.id.count));
        // find has no upper bound, so the sum must belong to some group: 210 marks the airport day
        // and 120 the station day.
        final int airport = find(list, "210 грн"), station = find(list, "120 грн");
        assertEquals("1 заказ", group(list, airport, R.id.count));
        // 2, 5 and 21 each take a different form under Russian plural rules.
        assertEquals("2 заказа 5 заказов 21 заказ", plural(2) + " " + plural(5) + " " + plural(21));

        list.expandGroup(airport);
        // getLoaded holds a flag per group that turns true once that day's orders have arrived.
        Host.idleUntil(() -> activity.getLoaded()[airport]);
        View order = list.getExpandableListAdapter().getChildView(airport, 0, true, null, list);
        // The time is matched only as HH:MM; the rest must be the exact row text, with each
        // visible TextView followed by a space.
        assertTrue(text(order), text(order).matches("\\d\\d:\\d\\d Київ, Хрещатик, 1 → Аеропорт Бориспіль 17,9 км 210 грн Нал "));
        assertEquals(R.drawable.executed_order, shadowOf(((ImageView) order.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
        list.expandGroup(station);
        Host.idleUntil(() -> activity.getLoaded()[station]);
        // Expanding the station day collapses the airport day, so only one group is open at a
        // time.
        assertTrue(list.isGroupExpanded(station));
        assertFalse(list.isGroupExpanded(airport));

        // A past month, oldest first: its first day to its last.
        spinner.setSelection(2);
        // month ended five months back; adding four gives last month, which is the period at index
        // 2, and its day count is the expected group count.
        month.add(Calendar.MONTH, 4);
        final int previousDays = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Also waits for group 0's count, so the assertions do not read a list that is only partly
        // filled.
        Host.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == previousDays && !group(list, 0, R.id.count).isEmpty());
        // A month runs from oldest to newest: the first group is day 1 and the last is the month's
        // final day.
        assertEquals("1", group(list, 0, R.id.day));
        assertEquals(String.valueOf(previousDays), group(list, previousDays - 1, R.id.day));
    }

    @Test
    public void aDayTheCacheHoldsShowsFromItAndCachedDaysStillShowOffline() throws Exception {
        final HistoryActivity activity = open();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        final int airport = find(list, "210 грн"), station = find(list, "120 грн");
        // The cache holds the airport day as one cancelled ride around the city: it wins over the stand-in.
        OrdersHistoryToDriver cancelled = new OrdersHistoryToDriver();
        // 3600000 ms is one hour after the start of the day, which the row shows as 01:00.
        cancelled.setTime(activity.getDates().get(airport).getTime() + 3600000L);
        cancelled.setPath(new String[]{"Хрещатик, 5"});
        cancelled.setPrice(50);
        cancelled.setStatus("CANCELLED_BY_DRIVER");
        Period period = new Period();
        period.setTimeFrom(activity.getDates().get(airport).getTime());
        // 86400000 ms is one day, so the stored period covers exactly the airport day.
        period.setTimeTo(period.getTimeFrom() + 86400000L);
        activity.getBaseApplication().getCacheUtils().storeOrdersHistory(period, new ArrayList<>(Collections.singletonList(cancelled)));
        list.expandGroup(airport);
        Host.idleUntil(() -> activity.getLoaded()[airport]);
        View order = list.getExpandableListAdapter().getChildView(airport, 0, true, null, list);
        // With a single path point the destination reads as around the city. The cancelled ride
        // hides its price and cash caption, shows the cancelled icon, and counts as one order
        // while adding nothing to the day's sum.
        assertTrue(text(order), text(order).startsWith("01:00 Хрещатик, 5 → По городу "));
        assertEquals(View.INVISIBLE, order.findViewById(R.id.price).getVisibility());
        assertEquals(View.INVISIBLE, order.findViewById(R.id.cash_caption).getVisibility());
        assertEquals(R.drawable.canceled_order, shadowOf(((ImageView) order.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
        assertEquals("1 заказ 0 грн", group(list, airport, R.id.count) + " " + group(list, airport, R.id.sum_day));
        list.expandGroup(station);
        Host.idleUntil(() -> activity.getLoaded()[station]);

        // Without the network no counts are asked for: every day loads from the cache.
        shadowOf((ConnectivityManager) Host.application().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final HistoryActivity offline = open();
        assertEquals("Нет подключения к интернету", ShadowToast.getTextOfLatestToast());
        final ExpandableListView offlineList = (ExpandableListView) offline.findViewById(R.id.list);
        for (int g = 0; g < 7; g++) {
            String expected = g == airport ? "1 заказ 0 грн" : g == station ? "1 заказ 120 грн" : "0 заказов 0 грн";
            assertEquals(expected, group(offlineList, g, R.id.count) + " " + group(offlineList, g, R.id.sum_day));
        }
    }

    /** A new history screen once every day's count is shown. */
    private static HistoryActivity open() throws Exception {
        // Polls until the adapter exists and no group's count text is empty.
        final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
        Host.idleUntil(() -> {
            if (list.getExpandableListAdapter() == null) {
                return false;
            }
            for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
                if (group(list, g, R.id.count).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    private static String plural(int n) {
        return TextUtils.getQuantityString(Host.application(), R.plurals.n_orders, n);
    }

    /**
     * Depth-first search that returns the first IcsSpinner under the view, or null if there is
     * none.
     */
    static IcsSpinner spinner(View view) {
        if (view instanceof IcsSpinner) {
            return (IcsSpinner) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            IcsSpinner spinner = spinner(((ViewGroup) view).getChildAt(i));
            if (spinner != null) {
                return spinner;
            }
        }
        return null;
    }

    /** The texts of a view and its children, each followed by a space. */
    static String text(View view) {
        if (view instanceof TextView) {
            // Text views that are invisible or gone contribute nothing, so hidden price fields
            // drop out of the row text.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String group(ExpandableListView list, int g, int id) {
        // Asks the adapter for a new group view on every call, so groups that are not on screen
        // can be read as well.
        View view = list.getExpandableListAdapter().getGroupView(g, false, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int find(ExpandableListView list, String sum) {
        for (int g = 0; ; g++) {
            if (group(list, g, R.id.sum_day).equals(sum)) {
                return g;
            }
        }
    }
}
