/*
 * Builds a daily temperature list from two string arrays in the launching Intent, "maxTemps" and
 * "minTemps". Entries at the same index are paired into DayTemperature objects, which
 * WeatherAdapter shows in the ListView.
 */
package com.beldario.appid1427.weather;

import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.SubActivity;

import java.util.ArrayList;

public class WeatherActivity extends SubActivity {
    ArrayList<DayTemperature> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.weather);

        Bundle extras = getIntent().getExtras();
        String[] maxTemperatures = extras.getStringArray("maxTemps");
        String[] minTemperatures = extras.getStringArray("minTemps");
        // If either array is absent, nothing is added and the ListView gets no adapter.
        if (maxTemperatures != null && minTemperatures != null) {

            // The loop runs over maxTemps, so minTemps needs at least as many entries; index i
            // becomes the row for day i counted from today.
            for (int i = 0; i < maxTemperatures.length; ++i) {
                DayTemperature dayTemperature = new DayTemperature(maxTemperatures[i], minTemperatures[i]);
                items.add(dayTemperature);
            }

            ListView listView = (ListView) findViewById(R.id.listView);
            WeatherAdapter adapter = new WeatherAdapter(this, items);
            listView.setAdapter(adapter);

        }
    }

    @Override
    public void setActionBarTitle() {

    }
}
