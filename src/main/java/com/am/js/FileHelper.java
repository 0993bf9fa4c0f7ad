package com.am.js;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * methods for work with file system
 */
public class FileHelper{

    public static final int WRITE_MODE_APPEND = 1;
    public static final int WRITE_MODE_REWRITE = 2;
    public static final String WEB_COPY_EVENT = "finishFileCopyEvent";
    public static final String WEB_COPY_PART_EVENT = "filePartCopyEvent";

    /**
     * Runs one copy off the UI thread. All WebView calls go back through the handler, because only
     * the handler's thread may touch the WebView.
     */
    static class FileCopyThread extends Thread {
        public static final int MIN_BLOCK_SIZE = 1024 * 1024;
        Handler handler = null;
        WebView webView = null;
        String from = null;
        String to = null;
        long copiedSize = 0;
        private long buffer = 0;
        /**
         * Measured once, before any byte is copied, so every progress event reports the same total
         * in bytes.
         */
        final long totalSize;

        public FileCopyThread(WebView webView, Handler handler, String from, String to) {
            this.totalSize = getSize(from);
            this.handler = handler;
            this.from = from;
            this.to = to;
            this.webView = webView;
        }


        /**
         * Called after each write with that write's byte count. Counts add up in buffer until they
         * reach MIN_BLOCK_SIZE, and only then are they added to copiedSize and an event is posted.
         * Example: writes of 600 KiB and 500 KiB give one event at copiedSize 1100 KiB. A final
         * remainder under MIN_BLOCK_SIZE produces no part event, and the finish event follows
         * instead.
         */
        public void onCopySizeChange(long lenByte) {
            Log.i("lenByte", ""+lenByte);
            buffer += lenByte;
            if (buffer >= MIN_BLOCK_SIZE) {
                copiedSize += buffer;
                buffer = 0;
                // Posts the event with this block's count, in order before the finish event.
                generateWebCopyPartEvent(handler, webView, from, to, copiedSize, totalSize);
            }
        }

        public void run() {
            // Sent after copyWithProgress returns, and only when the copy succeeded.
            if (copyWithProgress(from, to, this)) {
                generateWebCopyFinishEvent(handler, webView, from, to);
            }
        }
    }

    /**
     * Gives one map per entry, with "name" and "isDir" ("true" or "false"). Order is whatever
     * File.list returns. A path that is not a directory, or does not exist, gives an empty list.
     */
    public static List<Map<String, String>> getFileListForDir(String dir) {
        File dirFile = new File(dir);
        List fileNamelist = new ArrayList<Map<String, String>>();
        if (dirFile.isDirectory()) {
            String fileNamesArr[] = dirFile.list();
            if (fileNamesArr == null) {
                return fileNamelist;
            }
            for (String fileName : fileNamesArr) {
                Map<String, String> map = new HashMap();
                map.put("name", fileName);
                File file = new File(dir, fileName);
                if (file.isDirectory())
                    map.put("isDir", "true");
                else
                    map.put("isDir", "false");
                fileNamelist.add(map);
            }
            return fileNamelist;
        }else{
            return fileNamelist;
        }
    }


    /**
     * Returns null unless external storage is MEDIA_MOUNTED, so callers must handle null.
     */
    public static String getSdDir(){
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if(sdCardExist)
        {
             return Environment.getExternalStorageDirectory().toString();//获取跟目录
        }else{
            return null;
        }
    }


    public static String getRootDir(){
        return "/";
    }

    public static void copyInBackround(WebView webView, String from, String to) {
        // Binds to the calling thread's Looper, so this must be called from a thread that has one.
        // Progress and finish events are delivered on that thread.
        Handler handler = new Handler();
        FileCopyThread copyThread = new FileCopyThread(webView, handler, from, to);
        copyThread.start();
    }

    /**
     * Copies a file, or a directory tree recursively, joining child names with "/". A path that is
     * neither a file nor a directory copies nothing. An I/O error, or a directory that cannot be
     * listed, ends the copy at that point without throwing and returns false.
     */
    public static boolean copyWithProgress(String from, String to, FileCopyThread listener) {
        try {
            boolean result = false;
            File fFrom = new File(from);
            if (fFrom.isDirectory()) {
                createDir(to);
                String FilesList[] = fFrom.list();
                if (FilesList == null) {
                    return result;
                }
                for (int i = 0; i < FilesList.length; i++) {
                    if (!copyWithProgress(
                            from + "/" + FilesList[i],
                            to + "/" + FilesList[i],
                            listener)) {
                        return result;
                    }
                }
            } else if (fFrom.isFile()) {
                // An existing target is truncated by FileOutputStream, so it is overwritten rather
                // than appended to.
                File fTo = new File(to);
                if (!fTo.exists())
                    fTo.createNewFile();
                try (InputStream in = new FileInputStream(fFrom);
                     OutputStream out = new FileOutputStream(fTo)) {
                    // The read buffer is the same size as the progress threshold, so one full read
                    // is enough to trigger a part event.
                    byte[] buf = new byte[FileCopyThread.MIN_BLOCK_SIZE];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                        if (listener != null)
                            listener.onCopySizeChange(len);
                    }
                }
            }

        } catch (java.io.FileNotFoundException f) {
            return false;
        } catch (java.io.IOException e) {
            return false;
        }
        return true;
    }

    /**
     * escapes a value for use inside a single-quoted JavaScript string
     */
    static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public static void generateWebCopyFinishEvent(Handler handler, final WebView webView, String from, String to) {
        // bufferEventVar is a page global that listeners read. It is set in the same Runnable as
        // the dispatch, so the event sees this copy's paths.
        final String requestToLoad = "javascript:bufferEventVar={'from' :'" + escapeJs(from) + "','to' :'" + escapeJs(to) + "'};";
        Logging.trace("requestToLoad " + requestToLoad);
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(requestToLoad);
                webView.loadUrl("javascript:window.dispatchEvent(" + WEB_COPY_EVENT + ")");
            };
        });
    }

    public static void generateWebCopyPartEvent(Handler handler, final WebView webView, String from, String to, long copied, long totalSize) {
        // copied and totalSize are byte counts, but they reach the page as strings.
        final String requestToLoad = "javascript:bufferEventVar={'from' :'" + escapeJs(from) + "','to' :'" + escapeJs(to) + "','copied' :'" + copied + "','totalSize' :'" + totalSize + "'};";
        Logging.trace("requestToLoad " + requestToLoad);
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(requestToLoad);
                webView.loadUrl("javascript:window.dispatchEvent(" + WEB_COPY_PART_EVENT + ")");
            };
        });
    }

    /**
     * create directory
     * @param folder
     */
    public static void createDir(String folder) {
        File f1 = new File(folder);
        if (!f1.exists()) {
            f1.mkdirs();                        //创建文件夹
        }
    }

    /**
     * create file
     * @param path
     */
    public static void createFile(String path) {
        File f1 = new File(path);
        if (!f1.exists()) {
            try {
                f1.createNewFile();             //创建新文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * delete file or directory
     * @param path
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Removal runs as a separate "rm -r" process. The call returns without waiting for it,
            // and exec errors are ignored.
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(new String[]{"rm", "-r", path});
            } catch (IOException e) {
            }
        }
    }

    public static boolean move(String from, String to) {
        File fileFrom = new File(from);
        File fileTo = new File(to);
        // renameTo reports failure by returning false, not by throwing.
        return fileFrom.renameTo(fileTo);
    }

    /**
     * Sums file lengths recursively. Directory entries themselves add nothing, and a missing path
     * or a directory that cannot be listed counts as 0.
     */
    public static long getSize(String path){
        File file = new File(path);
        if (file.isDirectory()) {
            long size = 0;
            String[] filesList = file.list();
            if (filesList == null) {
                return 0;
            }
            for (int i = 0; i < filesList.length; i++) {
                size += getSize(path + File.separator + filesList[i]);
            }
            return size;
        } else {
            return file.length();
        }
    }

    public static boolean isSDMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * write text file on sd-card
     *
     * @param filePath target file on sd-card
     * @param text     what write to filePath
     * @param isAppend write mode, true - add text to end of file, false - rewrite text in file
     */
    public static void writeFileSD(String filePath, String text, boolean isAppend) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logging.err("sd-card is not mounted");
        } else {
            File sdFile = new File(filePath);
            // Writes only into a file that already exists and is not a directory; otherwise
            // nothing is written and nothing is logged. isAppend false truncates the file first.
            if (sdFile.exists() && !sdFile.isDirectory()) {
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile, isAppend))) {
                    bw.write(text);
                    Logging.trace("write file");
                    Logging.trace("writing is done");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * read file from sd-card
     *
     * @param filePath source file
     * @return text content in file
     */
    public static String getTextFromFileSD(String filePath) {
        // Each line, including the last, is followed by the platform line separator. On a read
        // error, whatever was read so far is returned, which may be empty.
        StringBuilder contents = new StringBuilder();
        try {
            BufferedReader input = new BufferedReader(new FileReader(filePath));
            try {
                String line = null;
                while ((line = input.readLine()) != null) {
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Logging.trace(contents.toString());
        return contents.toString();
    }

    /**
     * write text file on local storage
     *
     * @param filePath target file in local storage
     * @param text     what write to filePath
     * @param isAppend write mode, true - add text to end of file, false - rewrite text in file
     * @param activity link
     */
    public static void writeFile(String filePath, String text, boolean isAppend, Activity activity) {
        // Private mode truncates. filePath names a file in the app's private files directory.
        int mode = (isAppend) ? Context.MODE_APPEND : Context.MODE_PRIVATE;
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(activity.openFileOutput(filePath, mode)))) {
            bw.write(text);
            Logging.trace("write is done");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * read file from local storage
     *
     * @param filePath source file
     * @param activity link
     * @return text content in file
     */
    public static String readFile(String filePath, Activity activity) {
        StringBuilder contents = new StringBuilder();
        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(activity.openFileInput(filePath)));
            try {
                String line = null;
                while ((line = input.readLine()) != null) {
                    contents.append(line);
                    contents.append(System.getProperty("line.separator"));
                }
            } finally {
                input.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return contents.toString();
    }


}
