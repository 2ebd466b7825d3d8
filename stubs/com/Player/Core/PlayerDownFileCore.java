package com.Player.Core;

import com.Player.Source.TDateTime;
import com.Player.Source.TDownFrame;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/*
 * Stand-in for the vendor's camera SDK, not the vendor's code: downloads one picture from a
 * device (the devices file's picture entries). The "file" is a JPEG of a plain frame naming the
 * device, the channel and the time; it arrives as one chunk.
 */
public class PlayerDownFileCore {
    public int CurrentDownSize;
    public int AllFileSize;

    private final String connParams;
    private byte[] data;

    /** connParams: the channel's connection parameters. */
    public PlayerDownFileCore(String connParams) {
        this.connParams = connParams;
    }

    /**
     * 1 when started; -1 when the device can't be reached or has no picture of that name.
     */
    public int StartDownFile(String fileName, int fileSize, int mode, TDateTime start, TDateTime end) {
        data = null;
        CurrentDownSize = 0;
        AllFileSize = 0;
        DevicesFile.Dev dev = DevicesFile.reach(connParams);
        if (dev == null) {
            return -1;
        }
        List<TVideoFile> files = DevicesFile.search(dev, 0, Long.MIN_VALUE, Long.MAX_VALUE, 0, true);
        for (TVideoFile file : files) {
            if (file.FileName.equals(fileName)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(DevicesFile.millis(file, false));
                data = DevicesFile.jpeg(DevicesFile.frame(dev.id, "CH " + file.iChannel, time));
                AllFileSize = data.length;
                return 1;
            }
        }
        return -1;
    }

    public TDownFrame GetDownFileData() {
        if (data == null || CurrentDownSize >= AllFileSize) {
            return null;
        }
        TDownFrame frame = new TDownFrame();
        frame.iData = data;
        frame.iLen = data.length;
        CurrentDownSize = AllFileSize;
        return frame;
    }

    public void StopDownFile() {
        data = null;
    }
}
