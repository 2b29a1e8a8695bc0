/*
 * Checks the statistics screen for a logged-in driver. A spinner offers the current month and the
 * five before it. Each month shows as a chart of day bars and a table of day rows, newest first. A
 * bar and a row select each other. open must run before check, because check reads the table and
 * chart fields that open fills. Tapping a bar switches to a weeks view, which the first back press
 * leaves. Without a network, the rows are zero and a failure toast shows.
 */
package com.jalberix.android.driver.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.jalberix.android.driver.Host;
import com.jalberix.android.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private StatisticsActivity activity;
    private ListView table;
    private ViewGroup chart;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Session.login("0501111111", "1111");
    }

    @Test
    public void aMonthShowsAsBarsAndATableOfDaysThatSelectEachOther() throws Exception {
        open();
        IcsSpinner spinner = HistoryTest.spinner(activity.getSupportActionBar().getCustomView());
        // The current month and the five before it.
        assertEquals(6, spinner.getCount());
        assertEquals("Текущий месяц", spinner.getItemAtPosition(0));
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 1; i < 6; i++) {
            month.add(Calendar.MONTH, -1);
            // MONTHS is indexed by Calendar.MONTH, starting at 0 for January; each label is the
            // month's name and the year.
            assertEquals(HistoryTest.MONTHS[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR), spinner.getItemAtPosition(i));
        }

        // This month: a bar for each of its days, a row for each day up to today, newest first.
        Calendar today = Calendar.getInstance();
        // There is one row per day up to today and one bar per day of the month; for example, on
        // the 10th of a 31-day month there are 10 rows and 31 bars.
        int total = check(today.get(Calendar.DAY_OF_MONTH), today.getActualMaximum(Calendar.DAY_OF_MONTH));
        // The month before: every day; all the seeded rides are in one of the two months.
        spinner.setSelection(1);
        // After the loop the calendar stands five months back; moving four forward gives the
        // previous month, which is the one just selected.
        month.add(Calendar.MONTH, 4);
        final int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The reload is recognised by the row count matching that month's length.
        Host.idleUntil(() -> table.getCount() == days);
        // 465 is the sum of all the seeded ride sums, none of which fall outside these two months.
        assertEquals(465, total + check(days, days));

        // Back leaves the weeks for the month first, then the screen.
        activity.onBackPressed();
        // The first back press hides the day labels that the weeks view shows.
        assertEquals(View.GONE, chart.getChildAt(0).findViewById(R.id.day).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutDataTheDaysShowZerosAndTheFailureMessage() throws Exception {
        shadowOf((ConnectivityManager) Host.application().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals("Нет подключения к интернету, данные могут быть неточными", ShadowToast.getTextOfLatestToast());
        Calendar today = Calendar.getInstance();
        assertEquals(0, check(today.get(Calendar.DAY_OF_MONTH), today.getActualMaximum(Calendar.DAY_OF_MONTH)));
    }

    private void open() throws Exception {
        activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        table = (ListView) activity.findViewById(R.id.fragment_table).findViewById(R.id.list);
        chart = (ViewGroup) activity.findViewById(R.id.chart_layout);
        // The table and the chart both fill asynchronously.
        Host.idleUntil(() -> table.getAdapter() != null && chart.getChildCount() > 0);
    }

    /**
     * Checks the month shown (rows from the given last day back to the first), taps its last bar and
     * then its first day's row; answers the total.
     */
    private int check(final int rows, int bars) throws Exception {
        assertEquals(rows, table.getCount());
        assertEquals(bars, chart.getChildCount());
        // Newest first: row 0 is the last day shown, and the final row is day 1.
        assertEquals(String.valueOf(rows), row(0, R.id.day));
        assertEquals("1", row(rows - 1, R.id.day));
        int total = 0;
        for (int i = 0; i < rows; i++) {
            // Bar i is day i+1, whose row is rows-1-i; a bar has height only if that day earned
            // something.
            int sum = Integer.parseInt(row(rows - 1 - i, R.id.sum_day));
            assertEquals(sum > 0, bar(i).getLayoutParams().height > 0);
            total += sum;
        }
        // The summary field must equal the total of the rows.
        assertEquals(String.valueOf(total), ((TextView) activity.findViewById(R.id.sum)).getText().toString());

        // A bar zooms to weeks and selects its day's row; a row selects its day's bar.
        chart.getChildAt(rows - 1).performClick();
        Host.idleUntil(() -> checkedBar() == rows - 1);
        assertEquals(View.VISIBLE, chart.getChildAt(0).findViewById(R.id.day).getVisibility());
        assertEquals(barDay(rows - 1), row(table.getCheckedItemPosition(), R.id.day));
        // Position rows-1 is the row for day 1, which should check bar 0.
        table.performItemClick(null, rows - 1, rows - 1);
        Host.idleUntil(() -> checkedBar() == 0);
        assertEquals("1", barDay(0));
        return total;
    }

    /** The one bar checked, or -1. */
    private int checkedBar() {
        int checked = -1;
        for (int i = 0; i < chart.getChildCount(); i++) {
            if (bar(i).isChecked()) {
                // Fails if a second bar is checked, so this also asserts that at most one bar is
                // checked.
                assertEquals(-1, checked);
                checked = i;
            }
        }
        return checked;
    }

    private String barDay(int i) {
        return ((TextView) chart.getChildAt(i).findViewById(R.id.day)).getText().toString();
    }

    private CheckedTextView bar(int i) {
        return (CheckedTextView) chart.getChildAt(i).findViewById(R.id.bar);
    }

    private String row(int position, int id) {
        return ((TextView) table.getAdapter().getView(position, null, table).findViewById(id)).getText().toString();
    }
}
