/*
 * Keeps favourites and read-alarm ids in one SQLite database. Folders are keyed by user and name.
 * A collected channel is a row of user, folder and device id, with the whole Device serialized in
 * a BLOB, and reading it back rebuilds the Device and sets its folderName from the row. Calls
 * without a user read the stored user name on each call, so an account switch takes effect at
 * once. Alarm ids are not kept per user.
 */
package cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltalia.eye.publico.entity.Device;
import com.taltalia.eye.publico.entity.FavoriteFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.preview.state.UserSettings;

/**
 * The local store: favourite folders and the channels collected in them, per user, and the ids
 * of alarms already read. A collected channel is stored whole (serialized) with its id; methods
 * without a user work for the signed-in user.
 */
public class AlarmStateCache extends SQLiteOpenHelper {
    /**
     * One helper per application context; getInstance replaces it when a different application
     * context arrives.
     */
    private static AlarmStateCache instance;

    private final Context context;

    private AlarmStateCache(Context context) {
        super(context, "alarm_state.db", null, 1);
        this.context = context;
    }

    /**
     * Being synchronized keeps two threads from creating two helpers at once. Reducing the context
     * to the application context keeps the helper from holding an Activity.
     */
    public static synchronized AlarmStateCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AlarmStateCache(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite key is what lets addFolder reject a second folder of the same name for the
        // same user.
        db.execSQL("CREATE TABLE folders (user TEXT NOT NULL, name TEXT NOT NULL, PRIMARY KEY (user, name))");
        // collects has no key, so addDevice deletes before it inserts to keep one row per channel
        // and folder. Folder rows and collect rows are not linked.
        db.execSQL("CREATE TABLE collects (user TEXT NOT NULL, folder TEXT NOT NULL, device_id TEXT NOT NULL, data BLOB)");
        // The primary key makes marking the same alarm read twice store it once.
        db.execSQL("CREATE TABLE alarms (alarm_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String user() {
        return UserSettings.getInstance(context).getUserName();
    }

    public List<FavoriteFolder> getFolders() {
        List<FavoriteFolder> folders = new ArrayList<>();
        // ORDER BY rowid returns the folders in the order they were made.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT name FROM folders WHERE user = ? ORDER BY rowid", new String[]{user()});
        while (cursor.moveToNext()) {
            folders.add(new FavoriteFolder(cursor.getString(0)));
        }
        cursor.close();
        return folders;
    }

    public List<FavoriteFolder> getFavoriteFolders() {
        return getFolders();
    }

    /** 0 when the folder exists already, 1 when added. */
    public int addFolder(String name) {
        ContentValues values = new ContentValues();
        values.put("user", user());
        values.put("name", name);
        // The insert returns -1 when the row is ignored: adding "Home" twice gives 1, then 0.
        return getWritableDatabase().insertWithOnConflict("folders", null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1 ? 0 : 1;
    }

    public void deleteFolder(String name) {
        // Only the folder row goes; its collected channels stay until removeGroup or
        // deleteFolderDevices removes them.
        getWritableDatabase().delete("folders", "user = ? AND name = ?", new String[]{user(), name});
    }

    /**
     * Unlike the other folder methods, this one takes the user as an argument.
     */
    public void deleteFolderDevices(String folder, String user) {
        getWritableDatabase().delete("collects", "user = ? AND folder = ?", new String[]{user, folder});
    }

    /** Removes every channel collected in the folder. */
    public void removeGroup(String folder) {
        deleteFolderDevices(folder, user());
    }

    public void removeAllCollect(String folder) {
        removeGroup(folder);
    }

    /** Collects the channel in the folder (once per folder). */
    public void addDevice(Device device, String folder) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first replaces an earlier copy, so a repeated add refreshes the stored data and
        // moves the channel to the end of the rowid order.
        db.delete("collects", "user = ? AND folder = ? AND device_id = ?", new String[]{user(), folder, device.getDeviceId()});
        ContentValues values = new ContentValues();
        values.put("user", user());
        values.put("folder", folder);
        values.put("device_id", device.getDeviceId());
        // The Device must be serializable; a write failure comes out as IllegalStateException.
        values.put("data", toBytes(device));
        db.insert("collects", null, values);
    }

    /** Removes the channel from its folder, or from every folder when it has none. */
    public void removeCollected(Device device) {
        // readDevices sets folderName, so a Device read from this store leaves only that folder.
        // One without a folderName leaves all of the user's folders.
        if (device.getFolderName() != null) {
            getWritableDatabase().delete("collects", "user = ? AND folder = ? AND device_id = ?",
                    new String[]{user(), device.getFolderName(), device.getDeviceId()});
        } else {
            getWritableDatabase().delete("collects", "user = ? AND device_id = ?", new String[]{user(), device.getDeviceId()});
        }
    }

    public void removeCollectedDevice(Device device) {
        removeCollected(device);
    }

    /** The user's collected channels, each with its folder name. */
    public List<Device> getCollectedDevices(String user) {
        return readDevices("SELECT folder, data FROM collects WHERE user = ? ORDER BY rowid", new String[]{user});
    }

    public List<Device> getFolderDevices(String user, String folder) {
        return readDevices("SELECT folder, data FROM collects WHERE user = ? AND folder = ? ORDER BY rowid", new String[]{user, folder});
    }

    /** A modified device: its stored copies and its channels' take the new data. */
    public void save(Device device) {
        update(device);
        if (device.getChild() != null) {
            for (Device channel : device.getChild()) {
                update(channel);
            }
        }
    }

    /** The channels of a deleted device leave every folder. */
    public void removeChannels(List channels) {
        // A null list does nothing.
        if (channels == null) {
            return;
        }
        for (Object channel : channels) {
            // Rows match by device id alone, so the channel leaves every folder of every user.
            getWritableDatabase().delete("collects", "device_id = ?", new String[]{((Device) channel).getDeviceId()});
        }
    }

    /** The id when the alarm was read, else null. */
    public String getReadAlarmId(String alarmId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT alarm_id FROM alarms WHERE alarm_id = ?", new String[]{alarmId});
        String id = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return id;
    }

    public void setAlarmRead(String alarmId) {
        ContentValues values = new ContentValues();
        values.put("alarm_id", alarmId);
        getWritableDatabase().insertWithOnConflict("alarms", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteAlarm(String alarmId) {
        getWritableDatabase().delete("alarms", "alarm_id = ?", new String[]{alarmId});
    }

    public void deleteAll() {
        getWritableDatabase().delete("alarms", null, null);
    }

    private void update(Device device) {
        // A device without an id is skipped, and so is any channel of it that has none.
        if (device.getDeviceId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("data", toBytes(device));
        // Every stored copy with this id takes the new data, across all users and folders; the
        // folder column stays.
        getWritableDatabase().update("collects", values, "device_id = ?", new String[]{device.getDeviceId()});
    }

    private List<Device> readDevices(String sql, String[] args) {
        List<Device> devices = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            Device device = fromBytes(cursor.getBlob(1));
            // The row's folder column overrides whatever folderName was serialized, so the device
            // always names the folder it was read from.
            device.folderName = cursor.getString(0);
            devices.add(device);
        }
        cursor.close();
        return devices;
    }

    private static byte[] toBytes(Device device) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(device);
            out.close();
        } catch (IOException e) {
            // Serialization failures become unchecked, so the caller fails instead of a row being
            // stored empty.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * A blob that no longer reads as a Device makes readDevices throw for the whole list.
     */
    private static Device fromBytes(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Device device = (Device) in.readObject();
            in.close();
            return device;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
