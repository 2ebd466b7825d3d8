package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.OnP2PDataListener;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: one play window's player. It
 * "plays" the devices of the devices file (DevicesFile): a live channel of an online device with
 * the right login, one of its recordings (its time span), or a local recording made here, by
 * showing a plain frame that names the device and channel on the window's ImageView.
 *
 * Use: InitParam(connecParams, imageView), then Play() (live), PlayBack(file) (a recording) or
 * PlayLocalFile(path); poll PlayCoreGetCameraPlayerState(). Stop() ends it.
 * PlayCoreGetCameraPlayerState: 0 idle, 1 paused, 2 playing, 4 stopped, ended or failed.
 * Live play makes a new frame (its clock) each second the player is asked about; GetDataRate and
 * GetFrameRate count the frames made in the last full second and their size as JPEG.
 * GetPlayerState: 0 not playing, 1 live, 6 a recording or local file.
 * SetSnapPicture(true) writes a JPEG of the frame to the picture folder; SetSnapVideo(true/false)
 * starts/ends a local recording (a small .mp4-named file with its duration) in the video folder.
 * The folders are SetAlbumPath's, else <external or internal files dir>/picture/ and /video/.
 */
public class PlayerCore {
    private static final int FUN_ALARM_OUTPUT_ABILITY = 1952;
    private static final int FUN_ALARM_OUTPUT_SET = 1955;
    private static final int FUN_ALARM_OUTPUT_LIST = 1956;

    /** The bound channel's connection parameters; "" = none. */
    public String DeviceNo = "";
    public boolean IsPausing;
    /** This player's camera handle. */
    public long PCamera;

    private static long nextCamera = 1;
    private static OnP2PDataListener p2pListener;
    private static final Map<String, Byte> alarmOutputs = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private ImageView window;
    private String pictureDir;
    private String videoDir;
    private int cameraState;
    private int playerState;
    private boolean voicePaused = true;
    private boolean cleanLastView;
    private DevicesFile.Dev dev;
    private String device = "";
    private String channel = "";
    private Bitmap frame;
    private long spanStart;
    private long duration;
    private long position;
    private long anchor;
    private double rate = 1;
    private boolean recording;
    private long recordStart;
    /** The second (elapsedRealtime) now counted, its frames and bytes, and the last second's. */
    private long second;
    private int frames;
    private long bytes;
    private int lastFrames;
    private long lastBytes;

    public PlayerCore(Context context) {
        synchronized (PlayerCore.class) {
            PCamera = nextCamera++;
        }
        if (context != null) {
            DevicesFile.setFilesDir(context.getFilesDir());
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            pictureDir = root.getAbsolutePath() + File.separator + "picture" + File.separator;
            videoDir = root.getAbsolutePath() + File.separator + "video" + File.separator;
        }
    }

    public static void setP2pPortDataCallback(OnP2PDataListener listener) {
        p2pListener = listener;
    }

    /**
     * A device's P2P data (e.g. type 2305, an alarm: state, alarm type, channel) as the SDK would
     * hand it to the callback set with setP2pPortDataCallback; how a push is given to the stand-in.
     */
    public static void DeliverP2pData(long camera, int type, byte[] data, int index) {
        OnP2PDataListener listener = p2pListener;
        if (listener != null) {
            listener.callBackDataEx(camera, type, data, index);
        }
    }

    public void SetAlbumPath(String pictureDir, String videoDir) {
        this.pictureDir = pictureDir;
        this.videoDir = videoDir;
    }

    /** Binds the channel (its connecParams) and the window that shows the frames. */
    public synchronized void InitParam(String deviceNo, ImageView window) {
        this.DeviceNo = deviceNo == null ? "" : deviceNo;
        this.window = window;
    }

    /** Live play of the bound channel; state 2, or 4 when it can't be reached. */
    public synchronized void Play() {
        if (!open()) {
            return;
        }
        duration = 0;
        playerState = 1;
        start(time(System.currentTimeMillis()) + "  LIVE");
    }

    /** Plays a recording of the bound channel over its time span, from its start. */
    public synchronized void PlayBack(TVideoFile file) {
        if (file == null || !open()) {
            return;
        }
        spanStart = DevicesFile.millis(file, false);
        duration = Math.max(0, DevicesFile.millis(file, true) - spanStart);
        playerState = 6;
        start(time(spanStart));
    }

    /** Plays a local recording written by SetSnapVideo. */
    public synchronized void PlayLocalFile(String path) {
        Properties header = new Properties();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            header.load(in);
            duration = Long.parseLong(header.getProperty("duration", "0"));
            spanStart = Long.parseLong(header.getProperty("start", "0"));
        } catch (Exception e) {
            stopWith(4);
            return;
        }
        dev = null;
        device = header.getProperty("device", "");
        channel = header.getProperty("channel", "");
        playerState = 6;
        start(time(spanStart));
    }

    public synchronized void Stop() {
        if (recording) {
            SetSnapVideo(false);
        }
        stopWith(4);
    }

    public synchronized void Pause() {
        update();
        if (cameraState == 2) {
            position = now();
            IsPausing = true;
            cameraState = 1;
        }
    }

    public synchronized void Resume() {
        if (IsPausing && cameraState == 1) {
            anchor = SystemClock.elapsedRealtime();
            IsPausing = false;
            cameraState = 2;
        }
    }

    /** Moves within the recording or local file (milliseconds from its start). */
    public synchronized void SeekTo(int offsetMillis) {
        if (playerState == 6) {
            position = Math.max(0, Math.min(duration, offsetMillis));
            anchor = SystemClock.elapsedRealtime();
            render(time(spanStart + position));
        }
    }

    /** Length of the recording or local file in milliseconds (0 when live or idle). */
    public synchronized int GetDuration() {
        return (int) duration;
    }

    /** Milliseconds played of the recording or local file. */
    public synchronized int GetPosition() {
        update();
        return playerState == 6 ? (int) now() : 0;
    }

    /** The recording's time now being played (epoch milliseconds). */
    public synchronized long GetCurrentPlayTime() {
        return spanStart + GetPosition();
    }

    /**
     * type 0 normal, -2 rewind, 1 forward; speed n = 2^n times. 0 when set, -1 when no recording
     * or local file is playing.
     */
    public synchronized int SetPlayBackSpeed(int type, int speed) {
        update();
        if (playerState != 6) {
            return -1;
        }
        position = now();
        anchor = SystemClock.elapsedRealtime();
        rate = type == 0 ? 1 : (type < 0 ? -1 : 1) * Math.pow(2, speed);
        return 0;
    }

    public synchronized int PlayCoreGetCameraPlayerState() {
        update();
        return cameraState;
    }

    public synchronized int GetPlayerState() {
        update();
        return playerState;
    }

    /** KB/s of the frames made in the last full second. */
    public synchronized int GetDataRate() {
        update();
        roll();
        return (int) (lastBytes / 1024);
    }

    /** Frames made in the last full second. */
    public synchronized int GetFrameRate() {
        update();
        roll();
        return lastFrames;
    }

    /** true writes a JPEG of the current frame to the picture folder. */
    public synchronized void SetSnapPicture(boolean snap) {
        if (!snap || frame == null || pictureDir == null) {
            return;
        }
        write(new File(pictureDir, stamp() + ".jpg"), DevicesFile.jpeg(frame));
    }

    /** true starts a local recording; false ends it and writes the file. */
    public synchronized void SetSnapVideo(boolean on) {
        if (on && !recording && cameraState == 2) {
            recording = true;
            recordStart = System.currentTimeMillis();
        } else if (!on && recording) {
            recording = false;
            long length = System.currentTimeMillis() - recordStart;
            String text = "# stand-in local recording\ndevice=" + device + "\nchannel=" + channel
                    + "\nstart=" + recordStart + "\nduration=" + length + "\n";
            if (videoDir != null) {
                try {
                    write(new File(videoDir, stamp() + ".mp4"), text.getBytes("UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    // UTF-8 is always there.
                }
            }
        }
    }

    public synchronized boolean GetIsSnapVideo() {
        return recording;
    }

    public void SetbCleanLastView(boolean clean) {
        cleanLastView = clean;
    }

    public boolean GetIsVoicePause() {
        return voicePaused;
    }

    public void OpenAudio() {
        voicePaused = false;
    }

    public void CloseAudio() {
        voicePaused = true;
    }

    /** Two-way talk (target 1 the recorder, 0 the camera): true while the channel plays. */
    public synchronized boolean StartTalk(int target) {
        update();
        return cameraState == 2;
    }

    public void StopTalk() {
    }

    /** The stand-in's cameras don't move. */
    public void SetPtzEx(int command, int panelState) {
    }

    /** The live channel's parameters (streamtype = the stream in use), else null. */
    public synchronized TDevNodeInfor CameraQueryChInfo() {
        if (playerState != 1) {
            return null;
        }
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
        if (info != null) {
            info.streamtype = info.iStreamNo;
        }
        return info;
    }

    /**
     * Alarm outputs (one per channel when ability byte 0 has 0x02): 1952 gives the ability
     * bytes, 1956 the outputs as 84-byte records (state, 0, number low, high, name), 1955 sets
     * one output from such a record. Null when the device can't be reached or for other codes.
     */
    public byte[] CallCustomFunc(int funType, byte[] input) {
        DevicesFile.Dev target = DevicesFile.reach(DeviceNo);
        if (target == null) {
            return null;
        }
        boolean outputs = (target.ability[0] & 0x02) != 0;
        switch (funType) {
            case FUN_ALARM_OUTPUT_ABILITY:
                return target.ability.clone();
            case FUN_ALARM_OUTPUT_LIST:
                if (!outputs) {
                    return null;
                }
                byte[] list = new byte[84 * target.channels];
                synchronized (alarmOutputs) {
                    for (int i = 0; i < target.channels; i++) {
                        Byte state = alarmOutputs.get(target.id + "/" + (i + 1));
                        list[i * 84] = state == null ? 0 : state;
                        list[i * 84 + 2] = (byte) (i + 1);
                    }
                }
                return list;
            case FUN_ALARM_OUTPUT_SET:
                if (!outputs || input == null || input.length < 4) {
                    return null;
                }
                int number = ((input[3] & 0xff) << 8) | (input[2] & 0xff);
                synchronized (alarmOutputs) {
                    alarmOutputs.put(target.id + "/" + number, input[0]);
                }
                return new byte[]{0};
            default:
                return null;
        }
    }

    private boolean open() {
        stopWith(0);
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(DeviceNo, 0);
        dev = DevicesFile.reach(DeviceNo);
        boolean zero = info != null && info.iChNo == 10000;
        if (dev == null || (zero ? (dev.ability[0] & 0x10) == 0 : info.iChNo < 0 || info.iChNo >= dev.channels)) {
            stopWith(4);
            return false;
        }
        device = dev.id;
        channel = zero ? "Zero channel" : "CH " + (info.iChNo + 1);
        return true;
    }

    private void start(String line) {
        position = 0;
        rate = 1;
        anchor = SystemClock.elapsedRealtime();
        IsPausing = false;
        cameraState = 2;
        render(line);
    }

    private void stopWith(int state) {
        cameraState = state;
        playerState = 0;
        IsPausing = false;
        duration = 0;
        if (cleanLastView) {
            frame = null;
            show(null);
        }
    }

    /** A recording that reached its end (or its start, rewinding) has ended: state 4. */
    private void update() {
        if (playerState == 1 && cameraState == 2 && SystemClock.elapsedRealtime() / 1000 != second) {
            render(time(System.currentTimeMillis()) + "  LIVE");
        }
        if (playerState == 6 && cameraState == 2) {
            long at = now();
            if (at >= duration || at <= 0 && rate < 0) {
                position = Math.max(0, Math.min(duration, at));
                cameraState = 4;
                playerState = 0;
            }
        }
    }

    private long now() {
        if (cameraState != 2) {
            return position;
        }
        return position + (long) ((SystemClock.elapsedRealtime() - anchor) * rate);
    }

    private void render(String line) {
        frame = DevicesFile.frame(device, channel, line);
        roll();
        frames++;
        bytes += DevicesFile.jpeg(frame).length;
        show(frame);
    }

    /** A new second keeps the counts of the one before (none when seconds were skipped). */
    private void roll() {
        long now = SystemClock.elapsedRealtime() / 1000;
        if (now != second) {
            lastFrames = now == second + 1 ? frames : 0;
            lastBytes = now == second + 1 ? bytes : 0;
            frames = 0;
            bytes = 0;
            second = now;
        }
    }

    private void show(final Bitmap bitmap) {
        final ImageView view = window;
        if (view != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    private static void write(File file, byte[] bytes) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (Exception e) {
            // A failed write leaves no file.
        }
    }
}
