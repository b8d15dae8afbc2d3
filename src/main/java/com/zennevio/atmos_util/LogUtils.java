/*
 * Sends tagged messages to Logcat, split into chunks, and to a per-day text file. A public static
 * switch controls each destination, and both switches start false, so nothing is logged until a
 * caller sets them. Each level method wraps its matching Log call in an Ilog and hands it to
 * handleLargeLog. The single-argument forms use the fixed TAG. The file writer and both clean-up
 * methods work in the folder named by logFilePath, which is fixed from external storage when the
 * class loads.
 */
package com.zennevio.atmos_util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogUtils {

    /**
     * Lets handleLargeLog do the splitting once for all five levels, with the caller choosing
     * which Log method receives each piece.
     */
    private interface Ilog {     //系统日志接口
        void log(String tag, String msg);
    }

    /**
     * @see #handleLargeLog(String, String, Ilog)
     * 以下两个字段为超长日志分段处理使用
     */
    public static String MARK = "⇘";                             //日志连接符
    /**
     * A message shorter than this goes out in one call; a longer one is cut into pieces of exactly
     * this many characters.
     */
    public static int    SPLIT_LENGTH = 500;                     //超过此长度就打断

    /**
     * 以下两个字段用于日志是否打印到控制台或写入到本地
     * @see #writeToFile(String, String)
     */
    public static boolean isDebug;                               //日志是否打印到控制台
    public static boolean needWriteToFile;                       //日志是否写入到本地

    private static final String TAG = "LogUtils";                //默认tag

    /**
     * 以下两个字段用于从本地删除旧日志文件
     * @see #deleteLogFilesOutOfDate()
     */
    //手机上日志文件存在的地址，可修改
    public static String logFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Atmos";
    //设置手机上若干天之前的日志文件需要删除,默认是3天
    public static int logFileSaveMillis = 1000 * 60 * 60 * 24 * 3;

    //提供默认tag
    public static void v(String msg) {
        v(TAG, msg);
    }
    public static void d(String msg) {
        d(TAG, msg);
    }
    public static void i(String msg) {
        i(TAG, msg);
    }
    public static void w(String msg) {
        w(TAG, msg);
    }
    public static void e(String msg) {
        e(TAG, msg);
    }

    //重写五种日志等级
    public static void v(String tag, String msg) {
        if (isDebug) {
            handleLargeLog(tag, msg, new Ilog() {
                @Override
                public void log(String tag, String msg) {
                    Log.v(tag, msg);
                }
            });
        }
        if (needWriteToFile) writeToFile(tag, msg);
    }
    public static void d(String tag, String msg) {
        if (isDebug) {
            handleLargeLog(tag, msg, new Ilog() {
                @Override
                public void log(String tag, String msg) {
                    Log.d(tag, msg);
                }
            });
        }

        if (needWriteToFile) writeToFile(tag, msg);
    }
    public static void i(String tag, String msg) {
        if (isDebug) {
            handleLargeLog(tag, msg, new Ilog() {
                @Override
                public void log(String tag, String msg) {
                    Log.i(tag, msg);
                }
            });
        }

        if (needWriteToFile) writeToFile(tag, msg);
    }
    public static void w(String tag, String msg) {
        if (isDebug) {
            handleLargeLog(tag, msg, new Ilog() {
                @Override
                public void log(String tag, String msg) {
                    Log.w(tag, msg);
                }
            });
        }

        if (needWriteToFile) writeToFile(tag, msg);
    }
    public static void e(String tag, String msg ) {
        if (isDebug) {
            handleLargeLog(tag, msg, new Ilog() {
                @Override
                public void log(String tag, String msg) {
                    Log.e(tag, msg);
                }
            });
        }
        if (needWriteToFile) writeToFile(tag, msg );
    }

    /**
     * 超长日志，命令行中分段处理
     */
    private static void handleLargeLog(String tag, String msg, Ilog iLog) {
        // Example with SPLIT_LENGTH 500 and a 1200-character message: count is 1200 / 500 + 1 = 3,
        // giving characters 0-499, then the marker plus 500-999, then the marker plus the last
        // 200. When the length is an exact multiple, such as 1000, the last piece is empty and
        // that call logs the marker alone.
        if (msg.length() < SPLIT_LENGTH) {
            iLog.log(tag, msg);
        } else {
            int count = msg.length() / SPLIT_LENGTH + 1;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {          // 最后一段
                    iLog.log(tag, (i == 0 ? "" : MARK) + msg.substring(SPLIT_LENGTH * i));
                } else {
                    iLog.log(tag, (i == 0 ? "" : MARK) + msg.substring(SPLIT_LENGTH * i, SPLIT_LENGTH * (i + 1)));
                }
            }
        }
    }

    /**
     * 写入本地日志文件
     */
    private static void writeToFile(String tag, String msg){
        // Writes one file per day, named from the yyyy-MM-dd date; each line holds the full
        // timestamp, the tag and the message, separated by three spaces and ended with the
        // platform line separator.
        FileUtils.writeFile(logFilePath + File.separator + TimeUtils.getDate() + ".txt", TimeUtils.getFull() + "   " + tag + "   " + msg + System.getProperty("line.separator"), true);
    }

    /**
     * 删除所有日志文件
     */
    public static void deleteAllLogFiles() {
        File parent = new File(logFilePath);
        if(!parent.exists()) return;
        // Only entries directly inside the folder are deleted; File.delete fails on a directory
        // that still has contents, so such a subfolder stays.
        for (File file : parent.listFiles()) {
           file.delete();
        }
    }

    /**
     * 删除超出日志保存时间的日志文件
     */
    public static void deleteLogFilesOutOfDate() {
        File parent = new File(logFilePath);
        if(!parent.exists()) return;
        for (File file : parent.listFiles()) {
            // Age counts from the last write, not from creation, and every file in the folder is
            // checked, not only .txt logs. With the default of 259,200,000 ms, a file last written
            // 80 hours ago is removed and one written 70 hours ago is kept. The setting is an int,
            // so a value above about 24.8 days overflows.
            if (System.currentTimeMillis() - file.lastModified() > logFileSaveMillis)
                file.delete();
        }
    }
}
