/*
 * Reads, writes, copies, deletes and renames photo files given a folder and a name. readFile
 * reports failure as null; the other methods fail silently. copyFile chains readFile into
 * writeFile, so a missing source copies nothing, because writeFile ignores null.
 */
package com.evleRex.MyVodka.WorkWithFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// работа с файлами фотографий; ошибки не прерывают работу
public class FileActions {

    // читает снимок; null, если его нет
    public byte[] readFile(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file length as it stood when the file was opened.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            // read may return fewer bytes than asked for, so the loop keeps filling until the
            // array is full or the stream stops giving bytes.
            for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) read += n;
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    // записывает снимок в folder/name
    public void writeFile(byte[] data, String folder, String name) {
        if (data == null) return;
        // Creates any missing folders; the result is ignored, so a folder that already exists is
        // fine.
        new File(folder).mkdirs();
        // Overwrites any existing file with that name.
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        } catch (IOException e) {
        }
    }

    public void DELETE_FILE(String folder, String name) {
        // The boolean result is ignored, so a missing file goes unreported.
        new File(folder, name).delete();
    }

    public void copyFile(String name, String fromFolder, String toFolder) {
        writeFile(readFile(new File(fromFolder, name).getPath()), toFolder, name);
    }

    public void rename(String name, String folder, String newName) {
        // renameTo's false result is ignored, so a failed rename leaves the file under its old
        // name.
        new File(folder, name).renameTo(new File(folder, newName));
    }
}
