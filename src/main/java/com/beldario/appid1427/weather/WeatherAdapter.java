/*
 * Feeds a ListView with one row per DayTemperature. Each row shows a date counted forward from
 * today by its position, plus the maximum and minimum in both °C and °F.
 */
package com.beldario.appid1427.weather;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeatherAdapter extends BaseAdapter {
    Context context;
    ArrayList<DayTemperature> items;
    /**
     * Replaced by a fresh instance on every getView call, so no day offset carries over from one
     * row to the next.
     */
    Calendar calendar = Calendar.getInstance();
    TextView dateView;
    TextView maxView;
    TextView minView;

    public WeatherAdapter(Context context, ArrayList<DayTemperature> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row passed in is reused; weather_adapter_item is inflated, without a parent,
        // only when no row is given.
        if (view == null) {
            view = inflater.inflate(R.layout.weather_adapter_item, null);
        }

        DayTemperature temperature = items.get(position);

        dateView = (TextView) view.findViewById(R.id.weather_adapter_date);
        // Start from today so each row shows its own day
        calendar = Calendar.getInstance();
        // Position 0 is today and position 2 is the day after tomorrow. Adding to DAY_OF_YEAR
        // rolls over month and year ends, so 31 December plus 1 becomes 1 January.
        calendar.add(Calendar.DAY_OF_YEAR, position);
        // Day and month names follow the device locale, so in English a row reads like "Monday, 5
        // March".
        String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        int date = calendar.get(Calendar.DATE);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        dateView.setText(day + ", " + String.valueOf(date) + ' ' + month);

        maxView = (TextView) view.findViewById(R.id.weather_adapter_max);
        // For a maximum of 21 this shows "21°C | 69°F".
        maxView.setText(temperature.getMaxTemp() + "°C | " + temperature.getMaxTempFahrenheit() + "°F");

        minView = (TextView) view.findViewById(R.id.weather_adapter_min);
        minView.setText(temperature.getMinTemp() + "°C | " + temperature.getMinTempFahrenheit() + "°F");

        return view;
    }
}
