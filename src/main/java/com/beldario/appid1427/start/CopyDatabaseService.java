/*
 * Runs on the IntentService worker thread to install a downloaded main database. It copies
 * main.sqlite from the mobotex folder on external storage into the app's database directory. If
 * that file is missing or unreadable and the active database lacks its table, it unpacks a
 * localized main.sqlite from assets instead. Afterwards it deletes the .sqlite files in mobotex,
 * and it saves the new hash and clears the update flag only after a successful download copy. It
 * then re-marks favourites from the user database in the markers table, stores the vector map type
 * and opens the offline map. The fields are set at the start of onHandleIntent and read by the
 * helpers, so tracker and dbFileName must be set before copyDatabaseFromAssets runs.
 */
package com.beldario.appid1427.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

public class CopyDatabaseService extends IntentService {
    final String logTag = "CopyDatabaseService";

    /**
     * Hash of the downloaded database, taken from the "newHash" extra. It stays "" when the intent
     * is null and becomes null when the extra is absent; both skip the hash save later.
     */
    String newHash = "";

    /**
     * Target file name in the database directory for both copy paths. It is set in onHandleIntent
     * before any copy happens.
     */
    String dbFileName = "";
    /**
     * Name of the database that MainMenu opens for the table check and MarkersTable opens for the
     * favourite transfer.
     */
    String activeDbFileName = "";
    /**
     * Analytics tracker obtained in onHandleIntent. copyDatabaseFromAssets sends events through
     * it, so it must be assigned before that call.
     */
    EasyTracker tracker;

    public CopyDatabaseService() {
        super("CopyDatabaseService");
    }


    /**
     * Copies fromFile byte for byte into toFile, creating or overwriting it. It returns true only
     * when every read and write succeeded. Any IOException, including a failure to open either
     * file, is swallowed and gives false. onHandleIntent uses that result to decide whether to
     * save the new hash.
     */
    private boolean copyFile(File fromFile, File toFile) {
        try (InputStream in = new FileInputStream(fromFile);
             OutputStream out = new FileOutputStream(toFile)) {

            byte[] buf = new byte[1024];
            int len;
            // The loop ends when read returns -1 at end of stream. Each pass writes only the len
            // bytes actually read, so a last chunk of 300 bytes is written as 300, not 1024.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();

            return true;
        } catch (IOException ex) {
        }
        return false;
    }

    //запуск карты
    private void openOfflineMap() {
        // nextScreen may return the password screen or the main menu instead of this map intent.
        // The extra set next goes onto whichever intent it returns.
        Intent mapIntent = MainStart.nextScreen(this, new Intent(CopyDatabaseService.this, EasyMapActivity.class));
        mapIntent.putExtra("map_trigger", "offline_map");
        // An activity started from a service needs FLAG_ACTIVITY_NEW_TASK. From API 11, CLEAR_TASK
        // also removes the activities already in that task, so the started screen becomes its
        // root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(mapIntent);
    }

    /**
     * Writes the bundled main.sqlite for the device language into dbFileName in the database
     * directory, overwriting any existing file. The asset folder is the language code for the nine
     * listed languages and en/ otherwise: Polish ("pl") gets en/main.sqlite, while Japanese gets
     * ja/main.sqlite. An IOException only sends an analytics event, so the caller checks the
     * outcome by looking for the table afterwards.
     */
    public void copyDatabaseFromAssets() {
        byte[] buffer = new byte[1024];
        OutputStream myOutput;
        int length;
        try {
            //  получаем язык по умолчанию
            Locale userLocale = Locale.getDefault();
            String firstLanguage = userLocale.getLanguage();
            String startPath;
            //  оставляем только локализации, которые у нас есть
            if (firstLanguage.equals("ru")
                    || firstLanguage.equals("de")
                    || firstLanguage.equals("fr")
                    || firstLanguage.equals("es")
                    || firstLanguage.equals("pt")
                    || firstLanguage.equals("it")
                    || firstLanguage.equals("ja")
                    || firstLanguage.equals("zh")
                    || firstLanguage.equals("ko")
                    )  {
                // Reads the default locale again; this gives the same language code as the one
                // just checked.
                startPath = Locale.getDefault().getLanguage() +  "/" ;
            } else {
                startPath =  "en/" ;
            }
            // The directory is derived from the path Android gives user_db.sqlite, so the copy
            // lands beside the user database.
            String path = this.getDatabasePath("user_db.sqlite").getParent();
            InputStream myInput = getAssets().open(startPath + "main.sqlite");
            String outputFileName = path + "/" + dbFileName;

            tracker.send(MapBuilder.createEvent("start", "db updater", "copy database to " + outputFileName, null).build());
            Log.d(logTag, "outputFileName= "+outputFileName);

            myOutput = new FileOutputStream(outputFileName);
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();

        } catch (IOException e) {
            tracker.send(MapBuilder.createEvent("start", "db updater", "copy database IOException", null).build());
        }


    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(logTag, "onStartCommand");

        // IntentService can deliver a null intent when the system restarts the service, which is
        // why this guard exists.
        if (intent != null) {
            newHash = intent.getStringExtra("newHash");
        }
        tracker = EasyTracker.getInstance(this);
        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(
                CopyDatabaseService.this);

        tracker.send(MapBuilder.createEvent("start", "db updater", "service is started", null).build());

        // Both names come from the same Settings call. The copy target is therefore the same file
        // that is checked and updated afterwards.
        dbFileName = new Settings().getDbFileNameIfDbNotExisting(this); // имя для копирования

        // имя активной базы
        activeDbFileName = new Settings().getDbFileNameIfDbNotExisting(this);

        // из директории mobotex перемещаем в каталог базы данных
        String fromDatabase = Environment.getExternalStorageDirectory().getPath() + "/" + "mobotex" + "/" + "main.sqlite";
        File fromFile = new File(fromDatabase);
        // Closes the user database before files in its directory are written. It is opened again
        // later to read favourites.
        new UserTable(this).closeDatabase();
        String path = this.getDatabasePath("user_db.sqlite").getParent();
        File toDatabase = new File(path + "/" + dbFileName);
        boolean copied = false;
        // Only a readable downloaded file is copied. Otherwise the service falls back to checking
        // the active database and, if needed, to the assets copy.
        if (fromFile.exists() && fromFile.canRead()) {

            copied = copyFile(fromFile, toDatabase);
            if (copied) {
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy complete", null).build());

                Log.d(logTag, "Копирование выполнено");
            } else {
                Log.d(logTag, "Ошибка копирования");
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy file error", null).build());
            }
        } else {
            Log.d(logTag, "Копирование скаченной БД невозможно");
            tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible", null).build());
            // Sends the failure reason as a separate event, so analytics can tell a missing file
            // from an unreadable one.
            if (!fromFile.exists()) {
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from isn't exist!", null).build());
            } else if (!fromFile.canRead()) {
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - from can't read!", null).build());
            } else if (!toDatabase.canWrite()) {
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible - dbPathFile can't write!", null).build());
            }
            // проверяем есть ли в активной базе нужная таблица, если база не скопировалась
            MainMenu mainBd = new MainMenu(this, activeDbFileName);
            // If the active database already has its table, it is kept as is, and the flow goes on
            // to cleanup and favourites.
            if (mainBd.isTableExists()) {
                tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table exist", null).build());
            } else {
                // Seeds from assets when no usable database exists. On success the map opens at
                // once, and the cleanup, hash save and favourite transfer are all skipped.
                copyDatabaseFromAssets();
                if (mainBd.isTableExists()) {
                    tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, copied", null).build());
                    mainBd.closeDatabase();
                    // открываем карту
                    openOfflineMap();
                    return;
                } else {
                    tracker.send(MapBuilder.createEvent("start", "db updater", "service copy impossible, table isn't exist", null).build());
                }
            }
            mainBd.closeDatabase();

        }

        // удаляем все файлы .sqlite из mobotex, инициализируем массив всех файлов
        File[] fileList = new File(Environment.getExternalStorageDirectory().getPath() + "/" + "mobotex").listFiles();
        // если папка есть и не пустая, то удаляем ненужные файлы
        if(fileList != null && fileList.length > 0){
            // The loop runs only when listFiles returned a non-empty array. listFiles returns null
            // when mobotex is absent or unreadable.
            for (File file : fileList) {

                // Every .sqlite file there is removed, whether or not the copy succeeded. Other
                // files stay.
                if (file.getName().endsWith(".sqlite") ) {
                    file.delete();
                }
            }
        }
        Log.d(logTag, "Выполнили удаление старых файлов");

//     записываем в sharedPreferences новое значение hash, чтобы при перезагрузке, проверялось
//   на соответствие скаченной бд с hash и новым hash, если что, скачает новый файл и активирует
        // only when the downloaded database was copied: else the update stays pending for the next start
        if (newHash != null && copied) {
            // An empty hash is not stored, so the stored hash and the update flag keep their
            // previous values.
            if (!newHash.equals("")) {
                // The key includes the app id; MainStart reads the same key to decide whether the
                // database is ready.
                myPreferencesManager.saveStringPreferences("sqlite_hash_" + (new Settings().getAppId(this)),
                        newHash);

                // по завершению всех операция используется флаг is_db_need_update чтобы записать
                // что скачивание не выполняется ( тогда даже если хеш не совпадает то старая база запускается )
                myPreferencesManager.saveIntPreferences("is_db_need_update", 0);

            }
        }

        //    копируем в новую БД старые избранные
        // получаем все избранные из базы USERS DB
        UserTable userTable = new UserTable(this);
        // Selects server_id for every user-database row whose favorite column is 1.
        SparseArray<HashMap<String, String>> favoriteMarkers = userTable.select(
                new String[]{"server_id"}, "favorite" + "=?",
                new String[]{Integer.toString(1)});
        userTable.closeDatabase();

        // ищем каждому избранному такую же точку в новой БД и делаем флаг у новой точки в избранные
        MarkersTable markersTable = new MarkersTable(this, activeDbFileName);
        // For each favourite, the markers table is queried by server_id first and updated only on
        // a match. Favourites with no counterpart in the new database are dropped without notice.
        for (int i = 0; i < favoriteMarkers.size(); i++) {
            String serverId = favoriteMarkers.get(i).get("server_id");
            SparseArray<HashMap<String, String>> oldUserMarkers = markersTable.select(new String[]{"id"},
                    "server_id" + "=?",
                    new String[]{serverId});
            if (oldUserMarkers.size() > 0) {
                Log.d(logTag, "Обновили точку " + serverId);
                ContentValues cv_favorite = new ContentValues();
                cv_favorite.put("favorite", "1");// user add favorite
                markersTable.update(cv_favorite, "server_id" + "=?",
                        new String[]{serverId});
            }
        }
        markersTable.closeDatabase();

        // Stores the vector type (2) after every pass through here. MapTypeActivity skips its
        // chooser whenever this value is non-zero.
        myPreferencesManager.saveIntPreferences("map_setting_type_user", 2); // vector map

        Log.d(logTag, "Запустили MainActivity");

        // открываем карту
        openOfflineMap();
    }
}
