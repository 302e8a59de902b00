/*
 * Compound calendar widget: it inflates its layout, then shows a six-week grid of dates for the
 * month held in currentDate, with a title and weekday headers in the default locale. The previous
 * and next buttons move currentDate by one month and rebuild everything through updateCalendar,
 * which also refreshes today's date and, when given a time, the selected date and shown month.
 * updateCalendar stores the shown month, today and the selected day in fields that the adapter's
 * getView reads for each cell, so they are set before the new adapter is attached. A tap on a cell
 * passes that cell's Date to the registered EventHandler.
 */
package com.obvavik.obvavik;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    // how many days to show, defaults to six weeks, 42 days
    private static final int DAYS_COUNT = 42;

    // the method that handles day click events
    private EventHandler eventHandler = null;
    private GridView grid;
    CalendarAdapter adapter;
    /**
     * Grid index of the selected day, written by updateCalendar and read later by the posted
     * scroll task.
     */
    private int psd;
    private TextView day1;
    private TextView day2;
    private TextView day3;
    private TextView day4;
    private TextView day5;
    private TextView day6;
    private TextView day7;
    private ImageView btnPrev;
    private ImageView btnNext;
    private TextView txtDate;


    /**
     * Month being shown; only its month and year matter, because updateCalendar works on a clone
     * whose day is reset to the 1st.
     */
    private Calendar currentDate = Calendar.getInstance();
    /**
     * Copied from currentDate on each update so getView can compare every cell against the shown
     * month.
     */
    private int cMonth = 0;
    private int cYear = 0;
    /**
     * Scratch calendar reused by getView for every cell; each call sets it from the cell's Date
     * before reading any field.
     */
    private Calendar cellDate = Calendar.getInstance();
    private Calendar todayDate = Calendar.getInstance();
    /**
     * Today's day, month and year, refreshed on every update, so a widget left open past midnight
     * marks the new day after its next rebuild.
     */
    private int tDay = 0;
    private int tMonth = 0;
    private int tYear = 0;
    private Calendar selectedDate = Calendar.getInstance();
    /**
     * These stay 0 until a positive time is passed to updateCalendar; Calendar.DATE is never 0, so
     * until then no cell matches the selection.
     */
    private int sDay = 0;
    private int sMonth = 0;
    private int sYear = 0;

    public CalendarView(Context context) {
        super(context);

    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl(context, attrs);

    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initControl(context, attrs);

    }

    /**
     * Load control xml layout
     */
    private void initControl(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root adds the layout's views as children of this LinearLayout, so
        // findViewById in assignUiElements can find them.
        inflater.inflate(R.layout.control_calendar, this);

        // Order matters: views must be looked up before handlers are attached and before
        // updateCalendar writes into the grid and header.
        assignUiElements();
        assignClickHandlers();

        updateCalendar();
    }

    private void assignUiElements() {
        // layout is inflated, assign local variables to components
        day1 = findViewById(R.id.calendar_day1);
        day2 = findViewById(R.id.calendar_day2);
        day3 = findViewById(R.id.calendar_day3);
        day4 = findViewById(R.id.calendar_day4);
        day5 = findViewById(R.id.calendar_day5);
        day6 = findViewById(R.id.calendar_day6);
        day7 = findViewById(R.id.calendar_day7);
        btnPrev = findViewById(R.id.calendar_prev_button);
        btnNext = findViewById(R.id.calendar_next_button);
        txtDate = findViewById(R.id.calendar_date_display);
        grid = findViewById(R.id.calendar_grid);
    }

    private void assignClickHandlers() {

        btnNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Adding to MONTH rolls the year over, e.g. December plus one gives January of the
                // next year; the day may be clamped, but only month and year are used.
                currentDate.add(Calendar.MONTH, 1);
                updateCalendar();
            }
        });

        btnPrev.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                currentDate.add(Calendar.MONTH, -1);
                updateCalendar();
            }
        });

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // handle clicks
                if (eventHandler != null)
                    eventHandler.onDayClick((Date) parent.getItemAtPosition(position));

            }
        });
    }

    private class CalendarAdapter extends ArrayAdapter<Date> {
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<Date> days) {
            super(context, R.layout.control_calendar_day, days);
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Styles one cell: reads the cell's day, month and year, resets its look, then applies the
         * out-of-month, today or selected style.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // day in question
            Date date = getItem(position);
            cellDate.setTime(date);

            int day = cellDate.get(Calendar.DATE);
            int month = cellDate.get(Calendar.MONTH);
            int year = cellDate.get(Calendar.YEAR);

            // inflate item if it does not exist yet
            if (view == null)
                view = inflater.inflate(R.layout.control_calendar_day, parent, false);

            ((TextView) view).setTypeface(null, Typeface.NORMAL);
            ((TextView) view).setTextColor(MainActivity.defaultTextColor);
            ((TextView) view).setBackgroundResource(0);

            // Only the month is compared: the 42 cells span at most three consecutive months, so a
            // cell in another year also has a different month.
            if (month != cMonth) // if this day is outside current month, grey it
                // out
                ((TextView) view).setTextColor(MainActivity.pressedColor);
            else {
                if (day == tDay && month == tMonth && year == tYear) {
                    // today: selected style if also selected, otherwise today style
                    if (day == sDay && month == sMonth && year == sYear) {
                        ((TextView) view).setBackgroundResource(R.drawable.selected_circle_background);
                        ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                        ((TextView) view).setTypeface(null, Typeface.BOLD);
                    } else {
                        ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.today));

                        ((TextView) view).setBackgroundResource(R.drawable.today_circle_background);
                    }
                }
                // Checked again after the today branch so that any selected day, today or not,
                // ends with the selection circle, which therefore wins over the today style.
                if (day == sDay && month == sMonth && year == sYear) {
                    // selected day: white bold text on the selection circle
                    ((TextView) view).setBackgroundResource(R.drawable.selected_circle_background);
                    ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), R.color.white));

                    ((TextView) view).setTypeface(null, Typeface.BOLD);
                }
            }

            // set text
            ((TextView) view).setText(String.valueOf(day));

            return view;
        }

    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar() {
        // Passing 0 keeps the selection and shown month and only rebuilds the grid, title and
        // headers.
        updateCalendar(0);
    }

    /**
     * Display dates correctly in grid
     */
    public void updateCalendar(long date) {
        // A positive millisecond time also sets the selected date and makes its month the shown
        // one; 0 or less leaves both unchanged.
        ArrayList<Date> cells = new ArrayList<>();
        // Counts the leading cells taken from the previous month; it is the offset of the 1st in
        // the grid.
        int aantalDoorprikken = 0;

        Date today = new Date();
        todayDate.setTime(today);

        tDay = todayDate.get(Calendar.DATE);
        tMonth = todayDate.get(Calendar.MONTH);
        tYear = todayDate.get(Calendar.YEAR);

        if (date > 0) {
            selectedDate.setTimeInMillis(date);
            sDay = selectedDate.get(Calendar.DATE);
            sMonth = selectedDate.get(Calendar.MONTH);
            sYear = selectedDate.get(Calendar.YEAR);

            // Cloned so that later month steps on currentDate do not move the selected date.
            currentDate = (Calendar) selectedDate.clone();
        }

        // The grid walk below changes this clone, leaving currentDate on the shown month.
        Calendar calendar = (Calendar) currentDate.clone();

        cMonth = calendar.get(Calendar.MONTH);
        cYear = calendar.get(Calendar.YEAR);

        // determine the cell for current month's beginning
        int week = calendar.getFirstDayOfWeek();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Example: with Monday as first day of week and the 1st on a Thursday, the loop steps back
        // three days to that Monday, leaving aantalDoorprikken at 3.
        while (calendar.get(Calendar.DAY_OF_WEEK) != week) {
            calendar.add(Calendar.DATE, -1);
            aantalDoorprikken++;
        }

        // fill cells
        while (cells.size() < DAYS_COUNT) {
            cells.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // update grid

        CalendarAdapter adapter = new CalendarAdapter(getContext(), cells);
        grid.setAdapter(adapter);

        if (sMonth == cMonth && sYear == cYear) {
            // Example: the 10th with 3 leading cells gives 10 - 1 + 3 = 12, the second row's sixth
            // column.
            psd = sDay - 1 + aantalDoorprikken;

            // scroll the selected day into view once the grid is laid out
            grid.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, when the visible range is known; it scrolls only if the
                    // selected cell is above the first visible one or within the last seven
                    // visible positions.
                    final int first = grid.getFirstVisiblePosition();
                    final int last = grid.getLastVisiblePosition();
                    if (psd < first || psd > (last - 7))
                        grid.setSelection(psd);
                }
            });
        }

        // update title
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy",
                Locale.getDefault());
        String maand = sdf.format(currentDate.getTime());
        // The first character is upper-cased because some locales format month names in lower
        // case.
        maand = maand.substring(0, 1).toUpperCase(Locale.getDefault()) + maand.substring(1);
        txtDate.setText(maand);

        // update dagen
        setHeader(week);
    }

    public void setHeader(int week) {
        // update dagen
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // The array is indexed by Calendar day numbers 1 (Sunday) to 7 (Saturday) with index 0
        // unused, which is why the loop covers 1 to 7.
        String[] dayNames = symbols.getShortWeekdays();
        for (int i = 1; i < 8; i++) {
            dayNames[i] = dayNames[i].substring(0, 1).toUpperCase(Locale.getDefault()) + dayNames[i].substring(1);
        }

        int[] weekdays = new int[7];
        weekdays[0] = week;

        // Builds seven day numbers starting at week and wrapping from 7 back to 1, e.g. week 2
        // gives 2, 3, 4, 5, 6, 7, 1.
        for (int i = 1; i < 7; i++) {
            if (weekdays[i - 1] == 7)
                weekdays[i] = 1;
            else
                weekdays[i] = weekdays[i - 1] + 1;
        }

        day1.setText(dayNames[weekdays[0]]);
        day2.setText(dayNames[weekdays[1]]);
        day3.setText(dayNames[weekdays[2]]);
        day4.setText(dayNames[weekdays[3]]);
        day5.setText(dayNames[weekdays[4]]);
        day6.setText(dayNames[weekdays[5]]);
        day7.setText(dayNames[weekdays[6]]);
    }

    /**
     * Assign event handler to be passed needed events
     */
    public void setEventHandler(EventHandler eventHandler) {
        // Replaces any earlier handler; passing null stops click forwarding, since the grid
        // listener checks for null.
        this.eventHandler = eventHandler;
    }

    /**
     * This interface defines what events to be handled, right now, only date
     * clicked is needed
     */
    public interface EventHandler {
        void onDayClick(Date date);
    }

}
