/*
 * Background worker that, for the map id in the intent, computes walking distances between
 * consecutive route points and stores each one on its point row. Points are read in my_order and
 * each is paired with the next, the last wrapping to the first. The distance comes from a
 * GraphHopper graph that is loaded from external storage on first use and kept in this instance
 * for later calls. When done it broadcasts CALC_DISTANCE_BTW_MARKERS_COMPLETE so a listener can
 * refresh.
 */
package com.beldario.appid1427.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

public class CalcRouteService extends IntentService {
    final String logTag = "CalcRouteService";
    /**
     * Set to "Foot", which makes loadGraph pick the per-map -gh folder.
     */
    final String travelMode = "Foot";

    /**
     * Null until the first calcDistance call loads it.
     */
    GraphHopper graphHopper;

    public CalcRouteService() {
        // Используется для его имени
        super("CalcRouteService");
    }

    /**
     * Высчитывает расстояние между двумя точками при помощи Graphhopper
     */
    private String calcDistance(double fromLat, double fromLon, double toLat, double toLon) {
        // The empty string is returned when the graph cannot be loaded or routing throws, and it
        // is written to the distance column as is.
        String result = "";

        // проверяем загружен график или нет
        if (graphHopper == null) {
            try {
                // грузим график
                loadGraph();
            } catch (Exception ex) {
                Log.d(logTag, "Неудалось подключить карту");
                // A load failure skips routing and returns the empty result.
                return result;
            }
        }

        Log.d(logTag, "fromLat= " + fromLat);
        Log.d(logTag, "fromLon= " + fromLon);

        Log.d(logTag, "toLat= " + toLat);
        Log.d(logTag, "toLon= " + toLon);
        try {
            // Bidirectional Dijkstra without turn instructions; only the total distance is read
            // from the response.
            GHRequest req = new GHRequest(fromLat, fromLon, toLat, toLon).
                    setAlgorithm("dijkstrabi").
                    putHint("instructions", false).
                    putHint("douglas.minprecision", 1);
            GHResponse resp = graphHopper.route(req);
            double distInMeters = resp.getDistance();
            // Meters as a decimal string, e.g. 1234.5 becomes "1234.5".
            result = String.valueOf(distInMeters);
        } catch (Exception ex) {
            Log.d(logTag, "Ошибка при прокладке маршрута");
        }

        return result;
    }

    private void loadGraph() {
        MyPreferencesManager prefs = new MyPreferencesManager(CalcRouteService.this);
        // The stored offline map name, e.g. "city.zip", becomes "city" once the extension is
        // stripped.
        String path = prefs.loadStringPreferences("offline_map_name");
        // убираем расширение файла
        path = path.replace(".zip", "");
        graphHopper = new GraphHopper().forMobile();
        graphHopper.setCHShortcuts("fastest");
        // узнаем построен ли граф для пешехода или авто
        File fileRoot;
        // travelMode is "Foot", so the else branch runs: for "city" the root is mobotex/city-gh/
        // on external storage, and the graph is loaded from mobotex/city-gh/city.
        if ("car".equals(travelMode)) {
            Log.d(logTag, "Auto");
            fileRoot = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
        } else {
            Log.d(logTag, "Foot");
            fileRoot = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + path + "-gh/");
        }
        // запускаем загрузку
        graphHopper.load(new File(fileRoot, path).getAbsolutePath());
        Log.d(logTag, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Log.d(logTag, "Начинаем расчет расстояния");
        // Получаем данные из Intent
        String mapId = workIntent.getStringExtra("mapId");
        // Without mapId nothing is computed and no broadcast is sent.
        if (mapId != null) {
            // Получим все точки маршрута для данной карты
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            // отсортируем по "my_order" в том порядке,
            // в котором их задал пользователь
            SparseArray<HashMap<String, String>> markersForRoute =
                    routePointsTable.select(
                            new String[]{"name", "id", "latitude", "longitude"},
                            "map_id=?",
                            new String[]{mapId},
                            "my_order ASC");

            // Worked example with points A, B and C in my_order: the loop stores A to B, B to C
            // and C to A, then the step after the loop overwrites C with 0, so the last point's
            // distance is zero.
            for (int i = 0; i < markersForRoute.size(); i++) {
                // текущий маркер
                HashMap<String, String> cur = markersForRoute.get(i);
                // маркер, следующий после i
                HashMap<String, String> next;
                // With a single point, next is the point itself.
                if ((i + 1) < markersForRoute.size()) {
                    next = markersForRoute.get(i + 1);
                } else {
                    // достигли конца списка, следующим
                    // после последнего маркера является первый маркер
                    next = markersForRoute.get(0);
                }

                // высчитываем расстояние между текущим и следующим маркером
                String distStr = calcDistance(Double.valueOf(cur.get("latitude")),
                        Double.valueOf(cur.get("longitude")),
                        Double.valueOf(next.get("latitude")),
                        Double.valueOf(next.get("longitude")));
                // Обновим значение расстояния
                ContentValues cv = new ContentValues();
                cv.put("distance", distStr);
                Log.d(logTag, "От " + cur.get("name"));
                Log.d(logTag, "до " + next.get("name"));
                Log.d(logTag, "расстояние равно= " + distStr);
                // Each row is updated by its id, one update per point.
                routePointsTable.update(cv, "id=?", new String[]{cur.get("id")});
            }

            // Для последней точки расстояние равно нулю
            int last = markersForRoute.size() - 1;
            // если список маршрута не пуст
            if (last >= 0) {
                // The wraparound distance written in the loop is replaced here.
                HashMap<String, String> lastMarker = markersForRoute.get(last);
                ContentValues cv = new ContentValues();
                cv.put("distance", 0);
                routePointsTable.update(cv, "id=?", new String[]{lastMarker.get("id")});
            }
            // закроем таблицу
            routePointsTable.closeDatabase();

            Intent intent = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
            // Sent after the table is closed, so receivers read the final values.
            this.sendBroadcast(intent);
        }
    }
}
