package app.preview.state;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's saved settings (SharedPreferences): the login (user name, password, remember,
 * auto-login), the device order per user, and the live preview's windows. The user name is also
 * the user id that keys the local favourites.
 */
public class UserSettings {
    private static final String PREFS = "user_settings";

    private final SharedPreferences prefs;

    private UserSettings(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserSettings getInstance() {
        return new UserSettings(App.getInstance());
    }

    public static UserSettings getInstance(Context context) {
        return new UserSettings(context.getApplicationContext());
    }

    public String getUserName() {
        return prefs.getString("user", "");
    }

    public String getUserId() {
        return getUserName();
    }

    public void setUserName(String user) {
        prefs.edit().putString("user", user).apply();
    }

    public String getPassword() {
        return prefs.getString("pwd", "");
    }

    public void setPassword(String pwd) {
        prefs.edit().putString("pwd", pwd).apply();
    }

    public boolean isRemember() {
        return prefs.getBoolean("remember", false);
    }

    public void setRemember(boolean remember) {
        prefs.edit().putBoolean("remember", remember).apply();
    }

    public boolean isAutoLogin() {
        return prefs.getBoolean("autoLogin", false);
    }

    public void setAutoLogin(boolean auto) {
        prefs.edit().putBoolean("autoLogin", auto).apply();
    }

    /** Set once an automatic login ran in this session, so it runs only once. */
    public boolean isLoginChecked() {
        return prefs.getBoolean("loginChecked", false);
    }

    public void setLoginChecked(boolean checked) {
        prefs.edit().putBoolean("loginChecked", checked).apply();
    }

    /** No account is signed in. */
    public boolean isLocalUser() {
        return TextUtils.isEmpty(getUserName());
    }

    /** The signed-in user's key for per-user data. */
    public String getUserKey() {
        return getUserName();
    }

    /** The saved device ids in order, or null when none are saved. */
    public List getDeviceOrder(String key) {
        String json = prefs.getString("order_" + key, null);
        if (json == null) {
            return null;
        }
        List ids = new ArrayList();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return ids;
    }

    public void saveDeviceOrder(String key, List ids) {
        prefs.edit().putString("order_" + key, new JSONArray(ids).toString()).apply();
    }

    public void clearDeviceOrder(String key) {
        prefs.edit().remove("order_" + key).apply();
    }

    /** A map as a JSON object; a device is written as its id. */
    public String toJson(Object value) {
        JSONObject json = new JSONObject();
        try {
            for (Object o : ((Map) value).entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                Object item = entry.getValue();
                json.put(String.valueOf(entry.getKey()), item instanceof Device ? ((Device) item).getDeviceId() : item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Window position to 0 (selected) or 1, as JSON. */
    public void saveSelectStates(String json) {
        prefs.edit().putString("selectStates", json).apply();
    }

    public String getSelectStates() {
        return prefs.getString("selectStates", null);
    }

    /** Window position to device id, as JSON. */
    public void saveWindowDevices(String json) {
        prefs.edit().putString("windowDevices", json).apply();
    }

    public String getWindowDevices() {
        return prefs.getString("windowDevices", null);
    }

    public void saveSinglePlayback(boolean single) {
        prefs.edit().putBoolean("singlePlayback", single).apply();
    }

    public boolean isSinglePlayback() {
        return prefs.getBoolean("singlePlayback", false);
    }

    public void saveLayoutCount(int count) {
        prefs.edit().putInt("layoutCount", count).apply();
    }

    public int getLayoutCount() {
        return prefs.getInt("layoutCount", 4);
    }
}
