/*
 * The calendar is driven by a RecordQuery from the "searchFileDaysParam" extra, which holds the
 * shown year and month. loadMonth shows the month with no marks, cancels any earlier search and
 * asks RecordSearcher for the record days. A RecordResult then replaces recordDays and redraws the
 * grid. Month buttons change the query in place through changeMonth. DayAdapter computes every
 * cell from the query and recordDays, so redrawing is all that a change needs.
 */
package com.taltalia.eye.playback.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.base.BaseActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.playback.RecordSearcher;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import mvp.IPresenter;
import com.taltalia.eye.publico.entity.RecordQuery;
import com.taltalia.eye.publico.entity.RecordResult;

/**
 * Month calendar of the playback search: the days of the month that have recordings (or pictures)
 * on the device are marked. Tapping a day returns it as "searchDate" ("yyyy-MM-dd 00:00").
 */
public class SelectPlaybackTimeActivity extends BaseActivity<IPresenter> {
    private RecordQuery recordQuery;
    private final RecordSearcher recordSearcher = new RecordSearcher();
    /**
     * Keys are compared with the toString of a calendar-view Calendar for each day (see getView).
     * The map is replaced, not cleared, on each month load.
     */
    private Map recordDays = new HashMap();
    private TextView tvMonth;
    private final DayAdapter dayAdapter = new DayAdapter();
    /**
     * The pending day search, disposed on a month change and in onDestroy.
     */
    private Disposable loading;

    @Override
    public int getLayoutId() {
        return R.layout.playback_activity_select_time;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        recordQuery = (RecordQuery) getIntent().getSerializableExtra("searchFileDaysParam");
        if (recordQuery == null) {
            finish();
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        tvMonth = (TextView) findViewById(R.id.playback_tv_month);
        GridView gvDays = (GridView) findViewById(R.id.playback_gv_days);
        gvDays.setAdapter(dayAdapter);
        gvDays.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Leading blank cells have a day of 0 or less and ignore taps.
                int day = dayAdapter.getItem(position);
                if (day > 0) {
                    Intent data = new Intent();
                    // Zero-padded, so month 3 and day 5 are written as 03 and 05, with the time
                    // fixed at 00:00.
                    data.putExtra("searchDate", String.format(Locale.US, "%04d-%02d-%02d 00:00",
                            recordQuery.getYear(), recordQuery.getMonth(), day));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        findViewById(R.id.playback_btn_prev_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        findViewById(R.id.playback_btn_next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });
        loadMonth();
    }

    private void changeMonth(int delta) {
        Calendar month = Calendar.getInstance();
        // Clearing drops the current time of day, so only year, month and the 1st are set.
        month.clear();
        // A lenient Calendar carries an out-of-range month: for month 1 and delta -1 it gets month
        // index -1, which rolls to December of the year before.
        month.set(recordQuery.getYear(), recordQuery.getMonth() - 1 + delta, 1);
        // The query changes in place, so both the adapter and the next search read the new month.
        recordQuery.updateCurrentDate(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
        loadMonth();
    }

    /**
     * Shows the month at once, then marks its record days when the device answers.
     */
    private void loadMonth() {
        tvMonth.setText(String.format(Locale.US, "%04d-%02d", recordQuery.getYear(), recordQuery.getMonth()));
        // Marks are dropped at once, so the new month shows unmarked until its answer arrives.
        recordDays = new HashMap();
        dayAdapter.notifyDataSetChanged();
        // Disposing the earlier search keeps a late answer for the previous month from marking
        // this one.
        if (loading != null) {
            loading.dispose();
        }
        recordSearcher.loadRecordDays(recordQuery).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                loading = d;
            }

            @Override
            public void onNext(Object result) {
                // Other value types are ignored and leave the marks empty.
                if (result instanceof RecordResult) {
                    ((RecordResult) result).applyMask(recordQuery);
                    recordDays = ((RecordResult) result).getResults();
                    dayAdapter.notifyDataSetChanged();
                }
            }

            // An error leaves the month shown without marks.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late answer from updating views after the activity is gone.
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroy();
    }

    /**
     * One cell per day, after blank cells up to the weekday of the 1st.
     */
    private class DayAdapter extends BaseAdapter {
        /**
         * The number of blank cells in a Sunday-first week: 0 when the 1st is a Sunday, 6 when it
         * is a Saturday.
         */
        private int firstCell() {
            Calendar first = Calendar.getInstance();
            first.clear();
            first.set(recordQuery.getYear(), recordQuery.getMonth() - 1, 1);
            return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        @Override
        public int getCount() {
            // Example: the 1st on a Wednesday gives 3 blanks, and a 31-day month then gives 34
            // cells.
            return firstCell() + recordQuery.getDayNum();
        }

        @Override
        public Integer getItem(int position) {
            // Position 0 maps to day 1 - firstCell(), so the blank cells map to 0 or below.
            return position - firstCell() + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused and fully reset below, because it may hold another day's
            // text and state.
            TextView cell = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            cell.setGravity(Gravity.CENTER);
            // A minimum height of 40dp, converted to pixels with the screen density.
            cell.setMinHeight((int) (40 * parent.getResources().getDisplayMetrics().density));
            cell.setBackgroundResource(R.drawable.playback_selector_record_day);
            int day = getItem(position);
            // The key is built from the same year, month and day as the search, and is matched
            // through its toString against the recordDays keys.
            com.haibin.calendarview.Calendar key = new com.haibin.calendarview.Calendar();
            key.setYear(recordQuery.getYear());
            key.setMonth(recordQuery.getMonth());
            key.setDay(day);
            cell.setText(day > 0 ? String.valueOf(day) : "");
            // Blank cells get no text and are never activated. The activated state selects the
            // marked look of the cell background selector.
            cell.setActivated(day > 0 && recordDays.containsKey(key.toString()));
            return cell;
        }
    }
}
