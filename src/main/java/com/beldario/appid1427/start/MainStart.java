package com.beldario.appid1427.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

public class MainStart extends Activity {
    final String logTag = "MainStart";
    MyPreferencesManager myPreferencesManager;


    private boolean isDbReady(String dbHash){
        // флаг необходимости обновления базы
        int isDbNeedUpdate = myPreferencesManager.loadIntPreferences("is_db_need_update");

        if (dbHash.equals("") ||  (isDbNeedUpdate != 0)) {         // проверка есть ли хэш для текущей базы и не нужно ли обновление
            return false;
        } else {
            return true;
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferencesManager = new MyPreferencesManager(
                MainStart.this);
        // получаем hash текущей базы ( которая скачивается при запуске каждый раз )
        String sqliteHash = myPreferencesManager.loadStringPreferences("sqlite_hash_" + new Settings().getAppId(this));
        Intent nextIntent;
        if (Settings.isUserCanChangeId) {
            startActivity(new Intent(MainStart.this, EnterAppIdActivity.class));
        } else if (isDbReady(sqliteHash)) {                       // проверка есть ли хэш для текущей базы
            nextIntent = new Intent(MainStart.this, EasyMapActivity.class);
            nextIntent.putExtra("map_trigger", "offline_map");
            nextIntent.putExtra("is_need_start_activity", true);
            startActivity(nextScreen(this, nextIntent));

        } else {
            nextIntent = new Intent(MainStart.this, StartActivity.class);
            // полсле обработки true, чтобы переходить на основное активити
            nextIntent.putExtra("is_need_easymap_activity", true);
            startActivity(nextIntent);
        }


        finish();
    }

	/**
	 * The screen the start opens once the data is there: the password screen, else the map or the
	 * centre menu (which gets the map intent's extras).
	 */
	static Intent nextScreen(Context context, Intent mapIntent) {
		if (Settings.isSecurityStart) {
			return new Intent(context, SecurityStartActivity.class);
		}
		return Settings.isEasyMap ? mapIntent : new Intent(context, MainActivity.class).putExtras(mapIntent);
	}

	public void onResume() {
		super.onResume();
        Log.d(logTag, "on Resume");
	}
}
