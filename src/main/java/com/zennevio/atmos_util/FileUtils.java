package com.zennevio.atmos_util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {

    /**
     * The part before the last '/': "/a/b/c.jpg" gives "/a/b"; "" without one.
     */
    public static String getDirectoryName(String path) {
        int index = path.lastIndexOf(File.separator);
        return index < 0 ? "" : path.substring(0, index);
    }

    /**
     * The part after the last '/': "/a/b/c.jpg" gives "c.jpg".
     */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }

    /**
     * Writes content to path, creating missing folders; append adds to the end.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, append);
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean isFileExist(String path) {
        return new File(path).isFile();
    }
}
