/*
 * Writes a folder, or a single file, into a zip archive by walking it recursively, and names each
 * entry by its path relative to the folder's parent.
 */
package app.preview.state;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public abstract class ZipUtils {
    /**
     * directoryPath ends with a separator and name is the relative path that becomes the entry
     * name, so the full file path is the two joined together.
     */
    private static void addToZip(String directoryPath, String name, ZipOutputStream zipOutputStream) throws IOException {
        if (zipOutputStream == null) return;
        File file = new File(directoryPath + name);

        if (file.isFile()) {
            ZipEntry entry = new ZipEntry(name);
            FileInputStream inputStream = new FileInputStream(file);
            int length;
            byte[] buffer = new byte[4096];

            try {
                zipOutputStream.putNextEntry(entry);
                while ((length = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, length);
                }
            } finally {
                inputStream.close();
            }

            zipOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();
            int i;
            // A folder that is missing or cannot be listed fails like an unreadable file.
            if (fileList == null) throw new IOException("Cannot list " + file);

            // Empty directories get an entry of their own
            if (fileList.length <= 0) {
                // The trailing separator marks the entry as a directory.
                zipOutputStream.putNextEntry(new ZipEntry(name + File.separator));
                zipOutputStream.closeEntry();
            }

            for (i = 0; i < fileList.length; i++) {
                // Child names keep the folder's path as a prefix, so zipping /sdcard/logs yields
                // entries such as logs/a.txt and logs/sub/b.txt.
                addToZip(directoryPath, name + File.separator + fileList[i], zipOutputStream);
            }
        }
    }

    public static String zipDirectory(String directoryPath, String zipDirectoryPath) throws IOException {
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipDirectoryPath));
        try {
            File file = new File(directoryPath);
            // Passing the parent as the base makes the folder's own name the first part of every
            // entry name.
            ZipUtils.addToZip(file.getParent() + File.separator, file.getName(), zipOutputStream);
            zipOutputStream.finish();
        } finally {
            // Closing in finally releases the output file even when a read fails partway through.
            zipOutputStream.close();
        }
        return zipDirectoryPath;
    }
}
