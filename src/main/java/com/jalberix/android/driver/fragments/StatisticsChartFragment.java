/*
 * Draws a horizontally scrolling bar chart of daily sums in two modes: month, where all bars share
 * one screen width, and week, where seven bars fill it. onStatisticsReceived stores the data,
 * resets the selection and finds the largest sum. It then draws in month mode at once if a width
 * is known, or leaves the drawing to a global layout listener through updateDelayed. updateChart
 * reuses existing bar views, sets their widths and posts a pass that scales heights against
 * maximalSum. Tapping a month bar switches to week mode and selects that day, check highlights and
 * centres one bar, and the activity hears of taps through daySelected.
 */
package com.jalberix.android.driver.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.activities.StatisticsActivity;
import com.jalberix.android.driver.base.BaseFragment;
import com.jalberix.android.driver.entities.DateAndSumHandler;
import com.jalberix.android.driver.utils.UiUtils;

import java.util.ArrayList;

public class StatisticsChartFragment extends BaseFragment {
    /**
     * The tallest bar is drawn at 90% of its background's height.
     */
    private static final float HEIGHT_PERCENTAGE = 0.9f;
    private static final int HEIGHT = ViewGroup.LayoutParams.MATCH_PARENT;

    /**
     * Overwritten by updateMaximalSum with the largest sumInt. If every sum is 0, this becomes 0,
     * sum / maximalSum is 0/0 = NaN, and Math.round turns that into a bar height of 0.
     */
    private int maximalSum = 4000;
    /**
     * -1 means no bar is selected; getChildAt(-1) returns null, so check finds no earlier bar to
     * clear.
     */
    private int selectedColumn = -1;
    private ChartType chartType;

    private HorizontalScrollView rootView;
    private LinearLayout chartLayout;
    private ArrayList<DateAndSumHandler> dateAndSumHandlers;

    /**
     * Stays 0 until the first global layout gives the view a width; onStatisticsReceived uses it
     * to decide whether drawing must wait.
     */
    private int fragmentWidth = 0;

    private int redColor;
    private int whiteColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HorizontalScrollView) inflater.inflate(R.layout.fragment_chart, container, false);
        chartLayout = (LinearLayout)rootView.findViewById(R.id.chart_layout);
        chartType = ChartType.MONTH;

        redColor = getResources().getColor(R.color.red);
        whiteColor = getResources().getColor(R.color.white);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until data is waiting and a width is known. It
                // then draws once with the current chartType and removes itself.
                fragmentWidth = getView().getWidth();
                if (fragmentWidth > 0 && updateDelayed) {
                    updateChart(chartType);
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    public void onStatisticsReceived(ArrayList<DateAndSumHandler> dateAndSumHandlers) {
        this.dateAndSumHandlers = dateAndSumHandlers;
        selectedColumn = -1;
        updateMaximalSum();
        if (fragmentWidth > 0) {
            updateChart(ChartType.MONTH);
            updateDelayed = false;
        } else {
            updateDelayed = true;
        }
    }

    /**
     * Set when statistics arrive before the view has been measured, so the layout listener draws
     * the chart later.
     */
    boolean updateDelayed = false;

    private void updateMaximalSum() {
        maximalSum = 0;
        for(DateAndSumHandler dateAndSumHandler : dateAndSumHandlers) {
            if (dateAndSumHandler.sumInt > maximalSum) {
                maximalSum = dateAndSumHandler.sumInt;
            }
        }
    }

    private void updateChart(ChartType chartType) {
        this.chartType = chartType;
        int n = dateAndSumHandlers.size();

        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Week mode fits seven bars per screen width and scrolls for the rest, while month mode
        // fits all n bars. Math.max with 1 keeps an empty list from dividing by zero.
        int barsPerScreen = Math.max(chartType == ChartType.WEEK ? 7 : n, 1);

        int childrenCount = chartLayout.getChildCount();
        int width = rootView.getWidth() - (int) UiUtils.convertDpToPixel(16, getActivity());
        int barWidth = width / barsPerScreen;

        // Existing bars are copied out before removeAllViews so the first n of them can be
        // re-added and reused in order; any extra bars are dropped.
        View views[] = new View[childrenCount];
        for(int i = 0; i < childrenCount; ++i) {
            views[i] = chartLayout.getChildAt(i);
        }
        chartLayout.removeAllViews();

        for(int i = 0; i < n; ++i) {
            View view = null;

            if (i < childrenCount) {
                view = views[i];
            }

            if (view == null) {
                // New bars keep their child views in a BarViewHandler tag, which setupBar and
                // updateBarViewHeight read back.
                view = inflater.inflate(R.layout.statistics_bar_detailed, null);
                view.setTag(new BarViewHandler(
                        (TextView) view.findViewById(R.id.day),
                        (TextView) view.findViewById(R.id.day_of_week),
                        view.findViewById(R.id.bar_bg),
                        (CheckedTextView) view.findViewById(R.id.bar)
                ));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(barWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            if (i == 0) {
                // The leftover from integer division goes to the first bar as a left margin. For
                // example, width 1000 with 7 bars gives barWidth 142, so 994 is used and the
                // margin is 3.
                params.leftMargin = (width - barWidth * barsPerScreen) / 2;
            }

            setupBar(view, dateAndSumHandlers.get(i), i);
            chartLayout.addView(view, i, params);
        }

        // Posted because updateBarViewHeight reads barBg.getHeight, which is 0 until the newly
        // added bars have been laid out.
        chartLayout.post(new Runnable() {
            @Override
            public void run() {
                for(int i = 0, n = chartLayout.getChildCount(); i < n; ++i) {
                    updateBarViewHeight(chartLayout.getChildAt(i), dateAndSumHandlers.get(i).sumInt);
                }
            }
        });
    }

    private void updateBarViewHeight(View barView, int sum) {
        BarViewHandler barViewHandler = (BarViewHandler) barView.getTag();
        // Example: a 500 px background gives 450 px, and a sum of 2000 with maximalSum 4000 then
        // gives a 225 px bar.
        int height = Math.round((float) barViewHandler.barBg.getHeight() * HEIGHT_PERCENTAGE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)barViewHandler.bar.getLayoutParams();
        params.height = Math.round((float)height * ((float)sum / (float)maximalSum));
        barViewHandler.bar.setLayoutParams(params);
    }

    private void setupBar(final View barView, DateAndSumHandler dateAndSumHandler, final int i){
        BarViewHandler barViewHandler = (BarViewHandler) barView.getTag();
        // Rebuilt bars keep the highlight of the selected column.
        checkBar(barViewHandler, i == selectedColumn);

        if (chartType == ChartType.MONTH) {
            barViewHandler.dayTextView.setVisibility(View.GONE);
            barViewHandler.dayOfWeekTextView.setVisibility(View.GONE);

            barView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removed so a second tap cannot rerun the month handler; updateChart gives
                    // this bar a week-mode listener when it rebuilds.
                    barView.setOnClickListener(null);

                    // The week view starts with no bar checked, so check(i) below checks and
                    // scrolls to the day even when it was selected before.
                    selectedColumn = -1;
                    updateChart(ChartType.WEEK);
                    // check is posted so it runs after the week layout is applied and the bar
                    // positions it scrolls by are current.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            check(i);
                        }
                    });

                    ((StatisticsActivity)getActivity()).daySelected(i, true);
                }
            });
        } else {
            barViewHandler.dayTextView.setVisibility(View.VISIBLE);
            barViewHandler.dayOfWeekTextView.setVisibility(View.VISIBLE);
            barViewHandler.dayOfWeekTextView.setText(dateAndSumHandler.dayOfWeekShort);
            barViewHandler.dayTextView.setText(dateAndSumHandler.day);

            barView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    check(i);
                    ((StatisticsActivity)getActivity()).daySelected(i, true);
                }
            });
        }
    }

    public void selectDay(int index) {
        check(index);
    }

    /**
     * Clears the old highlight, marks the bar at index and scrolls so its centre meets the view's
     * centre. For example, left 700, view width 1000 and bar width 140 give x = 700 - 500 + 70 =
     * 270. A negative index, or one already selected, only records selectedColumn.
     */
    private void check(int index) {
        if (index >= 0) {
            if (index != selectedColumn) {
                View lastSelected = chartLayout.getChildAt(selectedColumn);
                if (lastSelected != null) {
                    checkBar((BarViewHandler) lastSelected.getTag(), false);
                }
                View checkedView = chartLayout.getChildAt(index);

                if (selectedColumn != index && checkedView != null) {
                    checkBar((BarViewHandler) checkedView.getTag(), true);
                }

                if (checkedView != null) {
                    int x = checkedView.getLeft() - rootView.getMeasuredWidth()/2 + checkedView.getWidth()/2;
                    rootView.setSmoothScrollingEnabled(true);
                    rootView.smoothScrollTo(x, 0);
                }
            }
        }

        selectedColumn = index;
    }

    private void checkBar(BarViewHandler barViewHandler, boolean checked) {
        if (barViewHandler != null) {
            barViewHandler.bar.setChecked(checked);
            TextView day = barViewHandler.dayTextView;
            day.setTextColor(checked ? redColor : whiteColor);
            day.setTypeface(null, checked ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Returns true when it handled the back press by going from week back to month, and false when
     * already in month.
     */
    public boolean onBackPressed() {
        if (chartType == ChartType.WEEK) {
            updateChart(ChartType.MONTH);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds a bar's child views and is stored as the bar view's tag, so reused bars need no new
     * lookups.
     */
    private class BarViewHandler {
        TextView dayTextView;
        TextView dayOfWeekTextView;
        View barBg;
        CheckedTextView bar;

        private BarViewHandler(TextView dayTextView, TextView dayOfWeekTextView, View barBg, CheckedTextView bar) {
            this.dayTextView = dayTextView;
            this.dayOfWeekTextView = dayOfWeekTextView;
            this.barBg = barBg;
            this.bar = bar;
        }
    }

    private static enum ChartType {
        WEEK, MONTH
    }
}
