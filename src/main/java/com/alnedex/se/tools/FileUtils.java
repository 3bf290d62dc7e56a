/*
 * Persists a HostModel as one line "host#expires" in a file named host under the config cache
 * directory, and reads it back. saveHostToFile creates missing directories and the file, then
 * overwrites it, returning true once the write succeeds. getHostFromFile reads the first line and
 * splits it on '#'. It returns null when the file is missing, the line is empty or the line does
 * not split into two parts. Both methods must use the same directory and separator.
 */
package com.alnedex.se.tools;

import android.content.Context;

import com.alnedex.se.model.HostModel;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 序列化
 */
public class FileUtils {

    /**
     * Log tag shared by every message in this class.
     */
    private static String HOST_TAG = "HOST";

    public static boolean saveHostToFile(Context context, HostModel host) {
        LogTools.d(HOST_TAG, "saveHostToFile enter");
        boolean ret = false;
        String hostStr = host.getHost();
        String hostExpires = String.valueOf(host.getExpiresTime());
        if (StringTools.isEmpty(hostStr) || StringTools.isEmpty(hostExpires)) {
            LogTools.e(HOST_TAG, "host arg error");
            return ret;
        }
        // Must match the directory used in getHostFromFile.
        String dir = BitmapCommonUtils.getDiskCacheDir(context, "config");
        File hostFile = new File(dir, "host");
        BufferedWriter bw = null;
        try {
            if (!hostFile.exists()) {
                LogTools.d(HOST_TAG, "host file not exist");
                File parentFile = new File(hostFile.getParent());
                if (!parentFile.exists()) {
                    LogTools.d(HOST_TAG, "host file directory not exist");
                    parentFile.mkdirs();
                }
                hostFile.createNewFile();
            }
            // For host "h" and expiry 1000 this writes "h#1000". A host containing '#' splits into
            // more than two parts on reading, so it reads back as null.
            String writeStr = hostStr + "#" + hostExpires;
            // FileWriter without append truncates, so the file holds only the latest entry.
            bw = new BufferedWriter(new FileWriter(hostFile));
            bw.write(writeStr);
            // Set before close runs, so a failure while closing is only logged and the result
            // stays true.
            ret = true;
        }
        catch (Exception e) {
            LogTools.e(HOST_TAG, "saveHostToFile exception");
        }
        finally{
            if(bw != null){
                try {
                    bw.close();
                }
                catch (Exception e) {
                    LogTools.e(HOST_TAG, e.getMessage());
                }
            }
        }
        LogTools.d(HOST_TAG, "saveHostToFile done, ret = " + ret);
        return ret;
    }

    public static HostModel getHostFromFile(Context context) {
        String dir = BitmapCommonUtils.getDiskCacheDir(context, "config");
        File hostFile = new File(dir, "host");
        if (!hostFile.exists()) {
            LogTools.e(HOST_TAG, "read host cache failed");
            return null;
        }
        BufferedReader br = null;
        String configStr = "";
        try {
            br = new BufferedReader(new FileReader(hostFile));
            // Only the first line is used; anything after it is ignored.
            configStr = br.readLine();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (br != null){
                try {
                    br.close();
                }
                catch (IOException e) {
                    LogTools.e(HOST_TAG, e.getMessage());
                }
            }
        }
        if (StringTools.isEmpty(configStr)) {
            LogTools.e(HOST_TAG, "read host str failed");
            return null;
        }
        // split drops trailing empty strings, so "h#" yields one part and the method returns null.
        String[] arr = configStr.split("#");
        HostModel hm = null;
        if (arr.length == 2) {
            try {
                hm = new HostModel();
                hm.setHost(arr[0]);
                // hm is already assigned with its host before this line. A non-numeric expiry is
                // caught and logged, and a model with the host set and no parsed expiry is still
                // returned.
                hm.setExpiresTime(Long.valueOf(arr[1]));
            }
            catch (Exception e) {
                LogTools.e(HOST_TAG, "parse host file failed");
            }
        }
        return hm;
    }

}
