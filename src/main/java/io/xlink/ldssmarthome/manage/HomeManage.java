/*
 * Keeps the user's homes in memory, as a list and an id map, and stores each one as a Gson JSON
 * row in a local SQLite table. It also converts the whole set to and from the cloud's JSON format.
 * The singleton's constructor loads the stored rows. parseHome merges cloud JSON into memory and
 * the table and registers its gateways with GatewayManage. pushHome serializes the in-memory homes
 * back with the version incremented. Selection lives both in selectHome and in each Home's select
 * flag, and the selection and edit methods keep these in step while writing changed homes through
 * insert, update and delete.
 */
package io.xlink.ldssmarthome.manage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.http.HttpAgent2;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeManage {
    /**
     * Created on the first getInstance call, so the first caller also pays for the database load
     * in the constructor.
     */
    private static HomeManage instance;

    /**
     * Keyed by home id; parseHome looks up the cloud's selecthome id here.
     */
    private HashMap<String, Home> mapHome = new HashMap<>();
    /**
     * Order is meaningful: setSelectHome keeps a home at its index, while updateHome moves a home
     * to the end.
     */
    private ArrayList<Home> homeList = new ArrayList<>();

    /**
     * Only parseHome sets this, and only when the cloud JSON contains it; pushHome sends it plus
     * one without storing the result.
     */
    private int versionCode;
    private Home selectHome;

    /**
     * Fallback handler for pushHome when the caller passes null; it only logs the outcome.
     */
    TextHttpResponseHandler httpResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            Log("更新用户属性成功：" + responseString);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            Log("更新用户属性失败：" + responseString);
        }
    };

    private String TAG = "HomeManage";

    public ArrayList<Home> getHomeList() {
        return homeList;
    }

    private void Log(String msg) {
        MyLog.e(TAG, msg);
    }

    public static HomeManage getInstance() {
        if (instance == null) {
            instance = new HomeManage();
        }
        return instance;
    }

    /**
     * Field initializers run before the constructor body, so this helper already exists when the
     * constructor calls loadProperties.
     */
    private DbHelper dbHelper = new DbHelper(MyApp.getApp());
    /**
     * One row per home: the id column is the primary key, and the value column holds the Gson JSON
     * of the Home.
     */
    private static final String TABLE = "home";
    private static final String NAME = "id";
    private static final String VALUE = "value";

    public Home getSelectHome() {
        // Resolved lazily: walks the list, assigning each home, and stops at the first flagged as
        // selected. If none is flagged, the last home stays chosen; with homes A, B, C all
        // unflagged, C is returned.
        if (selectHome == null && homeList.size() > 0) {
            for (int i = 0; i < homeList.size(); i++) {
                selectHome = homeList.get(i);
                if (selectHome.isSelect())
                    break;
            }
        }
        return selectHome;
    }

    private HomeManage() {
        loadProperties();
    }

    public void deleteDatabase() {
        clearAllData();
        dbHelper.delete(MyApp.getApp());
    }

    /**
     * 解析用户的数据，并放入自身链表中
     */
    public void parseHome(String data) {
        Log("解析用户数据：" + data);
        try {
            JSONObject dataJson = new JSONObject(data);
            // A missing versionCode keeps the previous value.
            if (!dataJson.isNull("versionCode"))
                versionCode = dataJson.getInt("versionCode");
            // A missing homelist, gw or selectgw key throws a JSONException that aborts the rest
            // of the parse. Homes already handled stay stored in memory and in the table.
            JSONArray homeList = dataJson.getJSONArray("homelist");
            for (int i = 0; i < homeList.length(); i++) {
                JSONObject homeObj = homeList.getJSONObject(i);
                Home home = new Home(homeObj.getString("id"));
                home.setName(homeObj.getString("name"));
                JSONArray gwList = homeObj.getJSONArray("gw");
                for (int j = 0; j < gwList.length(); j++) {
                    JSONObject temp = gwList.getJSONObject(j);
                    XDevice xDevice = XlinkAgent.JsonToDevice(temp);
                    XlinkAgent.getInstance().initDevice(xDevice);

                    if (xDevice != null) {
                        Gateway gateway = new Gateway(xDevice);
                        // Without an isAdmin key, the gateway keeps its default admin flag.
                        if (!temp.isNull("isAdmin"))
                            gateway.setIsAdmin(temp.optBoolean("isAdmin"));
                        home.setGateways(gateway);
                        gateway.setAccessKey(xDevice.getAccessKey());
                        GatewayManage.getInstance().addDevice(gateway);
                    }
                }
                // The mac is looked up in GatewayManage's registry, not only among this home's
                // gateways. If that fails, the home's first gateway is used, and the selection
                // stays null when the home has none.
                String selectMac = homeObj.getString("selectgw");
                Gateway gateway = GatewayManage.getInstance().getDevice(selectMac);
                if (gateway == null) {
                    if (home.getGateways().size() > 0)
                        gateway = home.getGateways().get(0);
                }
                home.setSelectGw(gateway);
                mapHome.put(home.getId(), home);

                // A home already in the list (same id, by Home.equals) is replaced in its place.
                int index = this.homeList.indexOf(home);
                if (index < 0)
                    this.homeList.add(home);
                else
                    this.homeList.set(index, home);

                // insert uses replace, so a home already stored under this id gets its row
                // overwritten.
                insert(home.getId(), new Gson().toJson(home));
            }
            // Resolved by id through mapHome, falling back to the first listed home. If the key is
            // missing, all homes are already stored but the selection is left unchanged.
            String selecthome = dataJson.getString("selecthome");
            Home home = mapHome.get(selecthome);
            if (home == null && this.homeList.size() > 0)
                home = this.homeList.get(0);
            if (home != null)
                setSelectHome(home);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用数据更新接口，更新数据到云端
     */
    public void pushHome(TextHttpResponseHandler handler) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The cloud receives the next version number, but the local versionCode is not
            // advanced here.
            jsonObject.put("versionCode", versionCode + 1);
            // Empty strings stand for "no selection" in both selecthome and selectgw.
            if (selectHome == null)
                jsonObject.put("selecthome", "");
            else
                jsonObject.put("selecthome", selectHome.getId());
            JSONArray homeListjson = new JSONArray();
            for (int i = 0; i < homeList.size(); i++) {
                Home home = homeList.get(i);
                JSONObject homejson = new JSONObject();
                homejson.put("id", home.getId());
                homejson.put("name", home.getName());
                JSONArray gwListJson = new JSONArray();
                for (Gateway gateway : home.getGateways()) {
                    JSONObject temp = XlinkAgent.deviceToJson(gateway.getXDevice());
                    // deviceToJson is followed by adding the admin flag, which parseHome reads
                    // back from the same gateway object.
                    temp.put("isAdmin", gateway.isAdmin());//isAdmin提交到服务器
                    gwListJson.put(temp);
                }
                homejson.put("gw", gwListJson);
                if (home.getSelectGw() == null)
                    homejson.put("selectgw", "");
                else
                    homejson.put("selectgw", home.getSelectGw().getMacAddress());
                homeListjson.put(homejson);
            }
            jsonObject.put("homelist", homeListjson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (handler == null)
            handler = httpResponseHandler;
        // The JSON built so far is sent even if building it hit a JSONException.
        HttpAgent2.getInstance().putData(Constant.TABLE_USER, jsonObject, handler, MyApp.getApp().getAppid() + "");
    }

    /**
     * 加载本地数据库的数据，并放入自身链表中
     */
    private void loadProperties() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor rs = db.query(TABLE, new String[]{NAME, VALUE}, null, null, null, null, null);
        while (rs.moveToNext()) {
            String value = rs.getString(rs.getColumnIndex(VALUE));
            try {
                // Rows whose JSON fails to parse are logged and skipped, so one bad row does not
                // block the others.
                Home home = new Gson().fromJson(value, Home.class);
                homeList.add(home);
                mapHome.put(home.getId(), home);
            } catch (Exception e) {
                e.printStackTrace();
                Log("错误的home数据：" + value);
            }
        }
        // Calling getSelectHome here settles selectHome from the loaded flags. The selected
        // gateway restored from the table then starts marked offline.
        if (getSelectHome() != null && getSelectHome().getSelectGw() != null)
            getSelectHome().getSelectGw().setOnline(false);
        // Both the cursor and the connection are closed after each load; the other database
        // helpers likewise open and close per call.
        rs.close();
        db.close();
    }

    public void clearAllData() {
        homeList.clear();
        mapHome.clear();
        selectHome = null;
    }

    public void addHome(Home home) {
        // Every previously selected home is unflagged and its row rewritten, so only the new home
        // carries the flag afterwards.
        for (Home lastHome : homeList) {
            if (lastHome.isSelect()) {
                lastHome.setSelect(false);
                mapHome.put(lastHome.getId(), lastHome);
                update(lastHome.getId(), new Gson().toJson(lastHome));
            }
        }
        home.setSelect(true);
        // The new home is appended at the end and stored with insert. It is not added to mapHome.
        homeList.add(home);
        selectHome = home;
        insert(home.getId(), new Gson().toJson(home));
    }

    public void addHome(String name) {
        Home home = new Home(getUUID());
        home.setName(name);
        addHome(home);
    }

    public void setSelectHome(Home home) {
        // Stays 0 if the home is not in the list, in which case the home is inserted at the front.
        // With [A, B, C] and B selected, A and C are unflagged and B returns to index 1, so the
        // order is unchanged.
        int flage = 0;
        for (int i = 0; i < homeList.size(); i++) {
            Home lastHome = homeList.get(i);
            if (lastHome.equals(home))
                flage = i;
            else {
                lastHome.setSelect(false);
                mapHome.put(lastHome.getId(), lastHome);
                update(lastHome.getId(), new Gson().toJson(lastHome));
            }
        }
        home.setSelect(true);
        homeList.remove(home);//刷新顺序
        homeList.add(flage, home);
        mapHome.put(home.getId(), home);
        // update changes only an existing row, so a home that was never inserted gets no row here.
        update(home.getId(), new Gson().toJson(home));
        selectHome = home;
    }

    public void deleteHome(Home home) {
        // Removed from memory and the table first, then the first remaining home is selected and
        // moved to the end. Deleting B from [A, B, C] gives [A, C], and then [C, A] with A
        // selected.
        mapHome.remove(home.getId());
        homeList.remove(home);
        delete(home.getId());
        if (homeList.isEmpty()) {
            selectHome = null;
            return;
        }
        //这里写死选第一个
        setSelectHome(homeList.get(0));
        updateHome(selectHome);
    }

    /**
     * 只更新数据，不发到网关
     */
    public void updateHome(Home home) {
        // remove relies on Home.equals, so an edited copy with the same id takes the old entry's
        // place at the end of the list.
        homeList.remove(home);//刷新顺序
        homeList.add(home);
        mapHome.put(home.getId(), home);
        update(home.getId(), new Gson().toJson(home));
    }

    private void insert(String id, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(NAME, id);
            values.put(VALUE, value);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Inserts the row, or overwrites it when the id primary key already exists.
            db.replace(TABLE, null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delete(String name) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(TABLE, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void update(String name, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(VALUE, value);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Affects zero rows when no row has this id, so it never creates one.
            db.update(TABLE, values, NAME + "=?", new String[]{name});
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成去掉连字符的UUID
     */
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        String str = uuid.toString();
        // Drops the hyphens at positions 8, 13, 18 and 23 of the 36-character UUID string, leaving
        // 32 hex characters.
        return str.substring(0, 8) + str.substring(9, 13) + str.substring(14, 18) + str.substring(19, 23) + str.substring(24);
    }

    /**
     * Opens home.db at version 1. It is an inner class, so it can use the outer TABLE, NAME and
     * VALUE constants.
     */
    public class DbHelper extends SQLiteOpenHelper {
        private static final int VERSION = 1;
        private static final String name = "home.db";
        private static final String TAG = "SQLiteHelper";

        public DbHelper(Context context) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name) {
            this(context, name, VERSION);
        }

        public DbHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        /**
         * 该函数是在第一次创建数据库的时候执行
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id column is declared as the primary key, which is what lets insert's replace
            // overwrite an existing home.
            db.execSQL("CREATE TABLE " + TABLE + "(" + NAME + " varchar(100) primary key, " + VALUE + " TEXT)");
        }

        /**
         * 升级数据库的时候执行
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; no table is altered.
            Log.d(TAG, "properties's db onUpgrade!");
        }

        /**
         * Deletes the database file by its fixed name through the given context.
         */
        public void delete(Context context) {
            context.deleteDatabase(DbHelper.name);
        }
    }
}
