/*
 * Maps a config name to a JSON file in the app's private cms_cloud_config directory and reads or
 * writes that file as one whole string. Writes delete any existing file, copy the bytes in 4 KB
 * chunks and sync to disk before closing; reads join all lines together. Failures surface as null
 * or false and are logged through LogUtil rather than thrown.
 */
package com.cmcm.cms_cloud_config.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 获取保存文件的路径
     */
    public static String getCmsConfigFilePath(Context context, String fileName) {
        try {
            String filePath = null;
            // A null context gives a null path and an exception gives an empty string;
            // readFileFromPath treats both as empty. Example: fileName "home" yields the getDir
            // path plus "/home_cms_cloud.json".
            if (context != null) {
                filePath = context.getApplicationContext()
                        .getDir("cms_cloud_config", Context.MODE_PRIVATE).getAbsolutePath()
                        + File.separator + fileName + "_cms_cloud.json";
            }
            return filePath;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Concatenates every line with the line separators dropped; an empty file, a missing file or a
     * read error all return null.
     */
    private static String readFileContent(File file){
        StringBuffer sb = null;

        FileReader fReader = null;
        BufferedReader bReader = null;
        try {
            sb = new StringBuffer();
            fReader = new FileReader(file);
            bReader = new BufferedReader(fReader);
            String s = "";
            while ((s = bReader.readLine()) != null) {
                sb.append(s);
            }
            if (sb.length() > 0) {
                return sb.toString();
            }
        } catch(Exception e){
            LogUtil.log("FileUtil: doGetString-> Exception =" + e.getMessage());
        } finally {
            if(fReader != null){
                try {
                    fReader.close();
                } catch (IOException e) {
                }
            }
            if(bReader != null){
                try {
                    bReader.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static String readFileFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return readFileContent(new File(path));
    }

    /**
     * Returns true only when the whole string has been copied into the file and the stream closed
     * without error.
     */
    public static boolean writeStringToFile(String str, String path) {
        return writeString(str, new File(path));
    }

    private static boolean writeString(String data, File file) {
        // getBytes() uses the platform default charset, which is UTF-8 on Android.
        InputStream inputStream = new ByteArrayInputStream(data.getBytes());
        try {
            return copyStreamToFile(inputStream, file);
        } finally {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Any existing file is deleted and then recreated by FileOutputStream; an IOException
     * anywhere, including in the finally block, yields false.
     */
    private static boolean copyStreamToFile(InputStream istream ,File file){
        try {
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // Reads in 4096-byte chunks until read returns -1, writing only the bytes actually
                // read.
                byte[] buf = new byte[4096];
                while(true) {
                    int len = istream.read(buf);
                    if (len < 0) {
                        break;
                    }
                    fos.write(buf, 0, len);
                }
                // The finally block still runs after this return; if flush or close throws there,
                // the IOException replaces the true result and is caught below as false.
                return true;
            } finally {
                fos.flush();
                try {
                    // sync asks the OS to push the data to storage before closing; its failure is
                    // ignored so it cannot turn a completed write into false.
                    fos.getFD().sync();
                } catch (IOException e) {
                }
                fos.close();
            }
        }  catch(IOException e){
            LogUtil.log("FileUtil: copyToFile-> IOException = " + e.getMessage());
        }
        return false;
    }
}
