/*
 * Screen listing guides that can be downloaded. onCreate inflates the route_download layout into
 * the drawer, finds the list and the progress bar, and for Russian adds an explanatory header.
 * Each onResume requests the list for the device language and app id with MyTaskGet, and
 * handleResult turns a JSON array result into a RouteDownloadAdapter on the list.
 */
package com.beldario.appid1427.map_module.route;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;

import java.util.Locale;

public class DownloadRouteActivity extends SubActivity {
    final String logTag = "DownloadRouteActivity";
    ListView routeList;
    ProgressBar progressBar;

    /**
     * Builds the list request from the default locale's language code, so German puts de after the
     * lang segment followed by the app id, and runs it on a MyTaskGet together with the progress
     * bar.
     */
    private void loadRouteList() {
        // Получим текущую локаль
        Locale current = Locale.getDefault();
        // Создадим ссылку
        String url = "http://api.example/gid/api/getList/lang/" +
                current.getLanguage() + "/appId/" + new Settings().getAppId(this);

        MyTaskGet task = new MyTaskGet(this, logTag, progressBar);
        task.execute(new String[]{url});
    }

    private void showEmpty() {

    }

    /**
     * Метод обратного вызова, вызываемый
     * при получении данных
     */
    public void handleResult(Object result) {
        // Если данные получены, то
        if (result != null) {
            // получаем ответ
            org.json.simple.JSONArray routes = (org.json.simple.JSONArray) result;
            // result must be a json-simple JSONArray; any other type fails the cast.
            RouteDownloadAdapter adapter = new RouteDownloadAdapter(this, routes, easyTracker);
            // и устанавливаем этот адаптер ListView
            routeList.setAdapter(adapter);
        } else {
            showEmpty();
        }
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Google analytics
        easyTracker.send(
                MapBuilder.createEvent("route activity",
                        "download",
                        "download list",
                        null).build());

        // Подключаем файл разметки для данной активити
        // Получим инфлейтер
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.route_download, null, false);
        // Added at index 0 of the drawer layout, the position DrawerLayout expects for its main
        // content view.
        mDrawer.addView(v, 0);

        // Находим ListView
        routeList = (ListView) findViewById(R.id.route_download_list);

        // Покажем заголовок, для русского языка
        // Получим текущую локаль
        Locale current = Locale.getDefault();
        String curLang = current.getLanguage();
        // The header exists only for Russian; other languages get the bare list.
        if (curLang.equals("ru")) {
            // The header is added before any adapter is set, which ListView requires on older
            // Android versions.
            TextView tv = new TextView(this);

            // Padding is 16 dp converted to pixels by Helper, applied on all four sides.
            Helper hlp = new Helper(this);
            // перевод 16 в пиксели
            int px = (int) hlp.dipToPixel(16);
            // Поля заголовка
            tv.setPadding(px, px, px, px);
            tv.setTextColor(getResources().getColor(R.color.Black));
            tv.setText("Здесь представлен список Путеводителей доступных для скачивания. " +
                    "После загрузки, Вы сможете отредактировать маршрут," +
                    " добавив новые дни или точки.");
            // выведем наш TextView в начале данного ListView
            routeList.addHeaderView(tv);
        }

        // Looked up here in onCreate, which runs before onResume hands the bar to the task.
        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the list is fetched again each time the screen returns.
        loadRouteList();
    }
}
