package com.Player.Core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: the cameras and recorders the
 * stand-in "talks to" are read from a plain data file the user gives. No network is used.
 *
 * Where: the Java system property "eye.devices", else the environment variable EYE_DEVICES, else
 * <app files dir>/eye-devices.txt. The file is read again whenever it changes.
 *
 * Format: one entry per line, fields separated by blanks; '#' starts a comment.
 *   device  <id> <address> <port> <user> <password> <channels> <online|offline> <lan|wan> [<ability>]
 *   record  <id> <channel> <start> <end> <timer|alarm|manual>
 *   picture <id> <channel> <time>
 * id: the device's serial / uid (a device added by serial is found by it); address and port: its
 * IP or domain and port (a device added by address is found by them). lan: found by the LAN
 * search. ability: hex bytes answered by the session check and ability reads, e.g. "12" = byte
 * 0x12: 0x10 zero channel, 0x02 alarm output (one per channel). channel: 1 = the first.
 * Times: yyyy-MM-dd'T'HH:mm:ss, local time.
 * Example:
 *   device  um0a1b2c3d 192.0.2.10 5801 admin 123456 4 online lan 10
 *   record  um0a1b2c3d 1 2024-05-01T08:00:00 2024-05-01T09:00:00 timer
 *   picture um0a1b2c3d 1 2024-05-01T08:30:00
 */
public final class DevicesFile {
    private static final String TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    /** One device of the file. */
    public static final class Dev {
        public String id;
        public String address;
        public int port;
        public String user;
        public String password;
        public int channels;
        public boolean online;
        public boolean lan;
        public byte[] ability = new byte[]{0};
        public final List<Item> records = new ArrayList<>();
        public final List<Item> pictures = new ArrayList<>();
    }

    /** A recording (start..end) or a picture (start == end); channel 1-based. */
    public static final class Item {
        public int channel;
        public long start;
        public long end;
        public int mode;
    }

    private static File filesDir;
    private static String loadedPath;
    private static long loadedStamp;
    private static List<Dev> devices = new ArrayList<>();

    private DevicesFile() {
    }

    static synchronized void setFilesDir(File dir) {
        if (filesDir == null && dir != null) {
            filesDir = dir;
        }
    }

    public static synchronized List<Dev> devices() {
        File file = dataFile();
        if (file == null || !file.isFile()) {
            devices = new ArrayList<>();
            loadedPath = null;
            return devices;
        }
        long stamp = file.lastModified() ^ (file.length() << 20);
        if (!file.getPath().equals(loadedPath) || stamp != loadedStamp) {
            devices = read(file);
            loadedPath = file.getPath();
            loadedStamp = stamp;
        }
        return devices;
    }

    private static File dataFile() {
        String path = System.getProperty("eye.devices");
        if (TextUtils.isEmpty(path)) {
            path = System.getenv("EYE_DEVICES");
        }
        if (!TextUtils.isEmpty(path)) {
            return new File(path);
        }
        return filesDir == null ? null : new File(filesDir, "eye-devices.txt");
    }

    private static List<Dev> read(File file) {
        List<Dev> list = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0) {
                    line = line.substring(0, hash);
                }
                String[] fields = line.trim().split("\\s+");
                try {
                    if (fields[0].equals("device") && fields.length >= 9) {
                        Dev dev = new Dev();
                        dev.id = fields[1];
                        dev.address = fields[2];
                        dev.port = Integer.parseInt(fields[3]);
                        dev.user = fields[4];
                        dev.password = fields[5];
                        dev.channels = Integer.parseInt(fields[6]);
                        dev.online = fields[7].equalsIgnoreCase("online");
                        dev.lan = fields[8].equalsIgnoreCase("lan");
                        if (fields.length > 9) {
                            dev.ability = hex(fields[9]);
                        }
                        list.add(dev);
                    } else if ((fields[0].equals("record") && fields.length >= 6) || (fields[0].equals("picture") && fields.length >= 4)) {
                        Dev dev = find(list, fields[1]);
                        if (dev == null) {
                            continue;
                        }
                        Item item = new Item();
                        item.channel = Integer.parseInt(fields[2]);
                        item.start = parseTime(fields[3]);
                        if (fields[0].equals("record")) {
                            item.end = parseTime(fields[4]);
                            item.mode = mode(fields[5]);
                            dev.records.add(item);
                        } else {
                            item.end = item.start;
                            item.mode = PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
                            dev.pictures.add(item);
                        }
                    }
                } catch (NumberFormatException | ParseException e) {
                    // A malformed line is skipped.
                }
            }
        } catch (Exception e) {
            // An unreadable file counts as empty.
        }
        return list;
    }

    private static Dev find(List<Dev> list, String id) {
        for (Dev dev : list) {
            if (dev.id.equalsIgnoreCase(id)) {
                return dev;
            }
        }
        return null;
    }

    private static int mode(String text) {
        if (text.equalsIgnoreCase("alarm")) {
            return PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
        }
        if (text.equalsIgnoreCase("manual")) {
            return PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL;
        }
        return PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER;
    }

    private static byte[] hex(String text) {
        if (text.length() % 2 == 1) {
            text = "0" + text;
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    private static long parseTime(String text) throws ParseException {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(text).getTime();
    }

    /**
     * By id when the parameters name one, else by address and port.
     */
    public static Dev find(TDevNodeInfor info) {
        if (info == null) {
            return null;
        }
        List<Dev> list = devices();
        if (!TextUtils.isEmpty(info.pDevId)) {
            return find(list, info.pDevId);
        }
        for (Dev dev : list) {
            if (dev.address.equalsIgnoreCase(info.pAddress) && dev.port == info.devport) {
                return dev;
            }
        }
        return null;
    }

    /**
     * The channel count when the device is known, online and the user and password match; else
     * PlayerClient.ERR_NO_DEVICE, ERR_OFFLINE or ERR_PASSWORD.
     */
    public static int login(TDevNodeInfor info) {
        Dev dev = find(info);
        if (dev == null) {
            return PlayerClient.ERR_NO_DEVICE;
        }
        if (!dev.online) {
            return PlayerClient.ERR_OFFLINE;
        }
        if (!dev.user.equals(info.pDevUser) || !dev.password.equals(info.pDevPwd)) {
            return PlayerClient.ERR_PASSWORD;
        }
        return dev.channels;
    }

    /** The device the parameters log in to, or null. */
    public static Dev reach(String connParams) {
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connParams, 0);
        return (info != null && login(info) > 0) ? find(info) : null;
    }

    /**
     * Recordings (or pictures) of a 1-based channel (0 = every channel) overlapping begin..end and
     * of the asked kind: fileType 0 or 255 any kind, 1 timer, 2 alarm, 4 manual, other alarm kinds
     * alarm. Sorted by start.
     */
    public static List<TVideoFile> search(Dev dev, int channel, long begin, long end, int fileType, boolean pictures) {
        List<Item> items = new ArrayList<>(pictures ? dev.pictures : dev.records);
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Long.compare(a.start, b.start);
            }
        });
        List<TVideoFile> files = new ArrayList<>();
        for (Item item : items) {
            boolean overlaps = pictures ? (item.start >= begin && item.start <= end)
                    : (item.start < end && item.end > begin);
            if (overlaps && (channel == 0 || item.channel == channel) && matches(item.mode, fileType)) {
                files.add(toFile(dev, item, pictures));
            }
        }
        return files;
    }

    private static boolean matches(int mode, int fileType) {
        switch (fileType) {
            case 0:
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALL:
                return true;
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_TIMER:
            case PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_MANUAL:
                return mode == fileType;
            default:
                return mode == PlayerQueryFile.NPC_D_MON_FILE_CREATE_MODE_ALARM;
        }
    }

    private static TVideoFile toFile(Dev dev, Item item, boolean picture) {
        TVideoFile file = new TVideoFile();
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(item.start);
        file.FileName = dev.id.replaceAll("[^A-Za-z0-9]", "_") + "_" + item.channel + "_" + stamp + (picture ? "_pic" : "_rec");
        file.iCreateMode = item.mode;
        file.iChannel = item.channel;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(item.start);
        file.syear = c.get(Calendar.YEAR);
        file.smonth = c.get(Calendar.MONTH) + 1;
        file.sday = c.get(Calendar.DAY_OF_MONTH);
        file.shour = c.get(Calendar.HOUR_OF_DAY);
        file.sminute = c.get(Calendar.MINUTE);
        file.ssecond = c.get(Calendar.SECOND);
        c.setTimeInMillis(item.end);
        file.eyear = c.get(Calendar.YEAR);
        file.emonth = c.get(Calendar.MONTH) + 1;
        file.eday = c.get(Calendar.DAY_OF_MONTH);
        file.ehour = c.get(Calendar.HOUR_OF_DAY);
        file.eminute = c.get(Calendar.MINUTE);
        file.esecond = c.get(Calendar.SECOND);
        return file;
    }

    /** The file's start or end in milliseconds (local time). */
    public static long millis(TVideoFile file, boolean end) {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (end) {
            c.set(file.eyear, file.emonth - 1, file.eday, file.ehour, file.eminute, file.esecond);
        } else {
            c.set(file.syear, file.smonth - 1, file.sday, file.shour, file.sminute, file.ssecond);
        }
        return c.getTimeInMillis();
    }

    /** A plain grey frame with the given lines of text. */
    public static Bitmap frame(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(36);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 32, 80 + i * 56, paint);
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
