package com.beldario.appid1427.flights;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyTaskGet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the cities of the flights service and returns the tapped one to FlightsSearchActivity as
 * the extras city_name and city_code (RESULT_OK). Back leaves the result cancelled.
 */
public class FlightsCityChooserActivity extends Activity {

    static final String CITIES_URL = "http://api.travelpayouts.com/data/cities.json";

    SparseArray<HashMap<String, String>> cities = new SparseArray<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flights_city_chooser);

        ListView listView = (ListView) findViewById(R.id.flights_city_chooser_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("city_name", cities.get(position).get("name"));
                data.putExtra("city_code", cities.get(position).get("code"));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ProgressBar loader = (ProgressBar) findViewById(R.id.flights_city_chooser_loader);
        new MyTaskGet(this, "FlightsCityChooserActivity", loader).execute(CITIES_URL);
    }

    /**
     * The reply is a JSON array of objects with "code" and "name"; entries without either are
     * skipped. A failed request leaves the list empty.
     */
    public void handleResult(Object obj) {
        if (obj instanceof List) {
            for (Object item : (List) obj) {
                Map city = (Map) item;
                if (city.get("code") != null && city.get("name") != null) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("code", city.get("code").toString());
                    row.put("name", city.get("name").toString());
                    // keys 0..size-1, as CityChooserAdapter reads them
                    cities.put(cities.size(), row);
                }
            }
        }
        ListView listView = (ListView) findViewById(R.id.flights_city_chooser_list);
        listView.setAdapter(new CityChooserAdapter(this, cities));
    }
}
