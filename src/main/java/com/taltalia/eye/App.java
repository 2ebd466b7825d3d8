package com.taltalia.eye;

import android.content.Context;

import com.Player.Core.PlayerClient;
import com.hjq.toast.ToastUtils;
import com.taltalia.eye.publico.entity.Device;
import com.velvelix.mvpart.BaseApp;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the one SDK client of the process and the devices by id.
 */
public class App extends BaseApp {

    /**
     * The devices of the account, by device id (a recorder's channels find their parent here).
     */
    public static Map<String, Device> deviceMap = new HashMap<>();

    private static App instance;
    private PlayerClient playerClient;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public PlayerClient getPlayerClient() {
        return playerClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ToastUtils.init(this);
        playerClient = new PlayerClient(this);
    }
}
