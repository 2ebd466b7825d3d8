package model;

import android.content.Context;
import android.text.TextUtils;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.App;
import com.taltalia.eye.publico.entity.Device;
import com.velvelix.mvpart.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The live preview's data side: the players' picture and video folders, the saved windows read
 * back, and PTZ commands to a player.
 */
public class PreviewModel extends BaseModel {

    /** Snapshots and local recordings go to the folders the files page lists. */
    public void preparePlayer(Context context, PlayerCore player) {
        player.SetAlbumPath(FileUtils.getPicturePath(context), FileUtils.getVideoPath(context));
    }

    /** PTZ reaches the device only while the player plays live (player state 1). */
    public void sendPtz(PlayerCore player, byte command) {
        if (player != null && player.GetPlayerState() == 1) {
            player.SetPtzEx(command, 0);
        }
    }

    /** The account's device or channel with this id, else null. */
    public Device findDevice(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        for (Device device : App.deviceMap.values()) {
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
            if (device.getChild() != null) {
                for (Device child : device.getChild()) {
                    if (child != null && deviceId.equals(child.getDeviceId())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /** A saved map (window position to a value, as UserSettings.toJson wrote it). */
    public Map<Integer, String> readWindowMap(String json) {
        Map<Integer, String> map = new LinkedHashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(Integer.parseInt(key), object.getString(key));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return map;
    }
}
