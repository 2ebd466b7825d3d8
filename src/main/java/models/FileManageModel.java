/*
 * Builds the file list from the picture and video folders, deletes files by path, and copies files
 * into MediaStore. Each method works on absolute paths; a path is treated as a video when it
 * starts with the video folder's path. The methods share no state.
 */
package models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.velvelix.mvpart.util.FileUtils;

import com.taltalia.eye.publico.entity.FileItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.BaseModel;

/**
 * The app's local pictures and recordings (FileUtils' picture and video folders): listing,
 * deleting, and copying to the public gallery.
 */
public class FileManageModel extends BaseModel {

    /**
     * Pictures and recordings, newest first.
     */
    public List<FileItem> listFiles(Context context) {
        List<FileItem> items = new ArrayList<>();
        // Pictures are added before videos; the sort below then reorders the whole list.
        addFiles(items, new File(FileUtils.getPicturePath(context)), FileItem.TYPE_IMAGE);
        addFiles(items, new File(FileUtils.getVideoPath(context)), FileItem.TYPE_VIDEO);
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                // Arguments are reversed, so the list is newest first; for times 100 and 200, the
                // file at 200 comes first.
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return items;
    }

    private void addFiles(List<FileItem> items, File dir, int type) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing folder, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are skipped, not searched.
            if (file.isFile()) {
                items.add(new FileItem(file.getAbsolutePath(), type, file.lastModified()));
            }
        }
    }

    /**
     * True when every file is gone afterwards.
     */
    public boolean deleteFiles(List<String> paths) {
        boolean ok = true;
        for (String path : paths) {
            File file = new File(path);
            // A file already missing counts as deleted, and a failed delete does not stop the
            // loop.
            if (file.exists() && !file.delete()) {
                ok = false;
            }
        }
        return ok;
    }

    /**
     * Copies the files into the shared Pictures or Movies collection (Android 10 and later).
     */
    public boolean saveToGallery(Context context, List<String> paths) {
        // RELATIVE_PATH below exists only from Android 10, so older systems get false.
        if (paths.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        for (String path : paths) {
            File file = new File(path);
            boolean video = path.startsWith(FileUtils.getVideoPath(context));
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                    video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
            Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Uri uri = resolver.insert(collection, values);
            if (uri == null) {
                // Returns at the first failure; files copied before it stay in the gallery.
                return false;
            }
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) {
                    return false;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // Removes the half-written entry so no broken item stays in the gallery.
                resolver.delete(uri, null, null);
                return false;
            }
        }
        return true;
    }
}
