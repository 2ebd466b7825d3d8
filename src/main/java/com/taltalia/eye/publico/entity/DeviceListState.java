/*
 * Stores each play window's state by its global window position: the device and PlayerCore in
 * concurrent maps, the rest in Android sparse arrays. Callers read and change most tables directly
 * through the getters. The class itself adds lookup by player, swapping of players, stopping and
 * clearing. clear and releaseAll cover different parts: clear keeps devices and players, while
 * releaseAll stops and drops the players but keeps every other table.
 */
package com.taltalia.eye.publico.entity;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.Player.Core.PlayerCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What each play window holds, by window position: its device and player, and its per-window
 * states (selection, recording, sound, alarm, local-record flags, search, records, speed).
 */
public class DeviceListState {
    /** Windows in use (default true). */
    public SparseBooleanArray activeWindows = new SparseBooleanArray();
    /** Windows already searched. */
    public SparseBooleanArray searchedWindows = new SparseBooleanArray();

    /**
     * Not final: setDevices replaces the whole map, so any holder of the old reference keeps
     * reading the old map.
     */
    private ConcurrentHashMap<Integer, Device> devices = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, PlayerCore> players = new ConcurrentHashMap<>();
    private final SparseBooleanArray selectedStates = new SparseBooleanArray();
    private final SparseBooleanArray recordStates = new SparseBooleanArray();
    private final SparseBooleanArray soundStates = new SparseBooleanArray();
    private final SparseIntArray alarmStates = new SparseIntArray();
    /** A window's local recording, -1 none. */
    private final SparseIntArray playbackFlags = new SparseIntArray();
    /** A window's search flags (see RecordFilter). */
    private final SparseIntArray searchFlags = new SparseIntArray();
    private final SparseArray<RecordGroup> records = new SparseArray<>();
    private final SparseArray<PlaybackSearchInfo> searchParams = new SparseArray<>();
    private final SparseArray<WindowSlot> slots = new SparseArray<>();
    private final SparseArray<PlaybackSpeed> speeds = new SparseArray<>();
    private final SparseLongArray timeCache = new SparseLongArray();
    private boolean pageChanged;

    public ConcurrentHashMap<Integer, Device> getDevices() {
        return devices;
    }

    public void setDevices(ConcurrentHashMap<Integer, Device> devices) {
        this.devices = devices;
    }

    public ConcurrentHashMap<Integer, PlayerCore> getPlayers() {
        return players;
    }

    /** The window whose player this is; -1 for none. */
    public int positionOf(PlayerCore player) {
        // A linear scan that compares by identity; if one player sits in two windows, whichever
        // entry comes first is returned.
        for (Map.Entry<Integer, PlayerCore> entry : players.entrySet()) {
            if (entry.getValue() == player) {
                return entry.getKey();
            }
        }
        return -1;
    }

    public SparseBooleanArray getSelectedStates() {
        return selectedStates;
    }

    public SparseBooleanArray getRecordStates() {
        return recordStates;
    }

    public SparseBooleanArray getSoundStates() {
        return soundStates;
    }

    public SparseIntArray getAlarmStates() {
        return alarmStates;
    }

    public SparseIntArray getPlaybackFlags() {
        return playbackFlags;
    }

    public SparseArray<RecordGroup> getRecords() {
        return records;
    }

    public SparseArray<PlaybackSearchInfo> getSearchParams() {
        return searchParams;
    }

    public SparseLongArray getTimeCache() {
        return timeCache;
    }

    public void setFlags(int window, int flags) {
        searchFlags.put(window, flags);
    }

    public boolean hasFlag(int window, int flag) {
        // Every bit of flag must be set. With flags 0b0110, flag 0b0100 gives true and 0b0011
        // gives false; a window with no flags reads 0, so any nonzero flag gives false.
        return (searchFlags.get(window) & flag) == flag;
    }

    public WindowSlot getSlot(int window) {
        return slots.get(window);
    }

    public void setSlot(int window, WindowSlot slot) {
        slots.put(window, slot);
    }

    public void removeSlot(int window) {
        slots.remove(window);
    }

    /** NORMAL when the window has no speed of its own. */
    public PlaybackSpeed getSpeed(int window) {
        // The default is returned for a missing key; nothing is stored.
        return speeds.get(window, PlaybackSpeed.NORMAL);
    }

    public void setSpeed(int window, PlaybackSpeed speed) {
        speeds.put(window, speed);
    }

    public void removeSpeed(int window) {
        speeds.remove(window);
    }

    public void setPageChanged(boolean pageChanged) {
        this.pageChanged = pageChanged;
    }

    public void swapPlayers(int from, int to) {
        // Both windows are emptied first so that a missing side stays missing. If window 2 has a
        // player and window 5 has none, afterwards window 5 has it and window 2 is empty. With
        // from equal to to, the player is put back where it was.
        PlayerCore fromPlayer = players.remove(from);
        PlayerCore toPlayer = players.remove(to);
        if (toPlayer != null) {
            players.put(from, toPlayer);
        }
        if (fromPlayer != null) {
            players.put(to, fromPlayer);
        }
    }

    public void stopPlayer(int window) {
        PlayerCore player = players.get(window);
        if (player != null) {
            // The player is stopped but stays in the map under its window.
            player.Stop();
        }
    }

    /** Stops every player and drops them. */
    public void releaseAll() {
        // Every player is stopped before the map is cleared.
        for (PlayerCore player : players.values()) {
            player.Stop();
        }
        players.clear();
    }

    /** Drops the per-window states; devices and players stay. */
    public void clear() {
        selectedStates.clear();
        recordStates.clear();
        soundStates.clear();
        alarmStates.clear();
        playbackFlags.clear();
        searchFlags.clear();
        records.clear();
        searchParams.clear();
        slots.clear();
        speeds.clear();
        timeCache.clear();
        // After this, activeWindows.get(pos) returns false unless the caller passes a default such
        // as get(pos, true).
        activeWindows.clear();
        searchedWindows.clear();
    }
}
