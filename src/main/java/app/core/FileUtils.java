/*
 * Builds a half-hour time key, reads, writes and deletes text files given as a folder path plus a
 * file name, and pulls one field out of a JSON string. The helpers are static and share no state,
 * and each file helper joins the path and the name with the platform separator.
 */
package app.core;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class FileUtils {
    /**
     * Returns the local time as yyyyMMddHH followed by "00" or "30". For example, 14:47 gives
     * "…14" + "30" and 14:29 gives "…14" + "00". The date is captured once, so both formats see
     * the same instant.
     */
    public static String currentHalfHourKey() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("mm");
        Log.d("LUNQI", "DataFormat: " + Integer.parseInt(simpleDateFormat1.format(date)));
        String format = Integer.parseInt(simpleDateFormat1.format(date)) >= 30 ? "30" : "00";
        Log.d("LUNQI", "DataFormat: " + simpleDateFormat.format(date) + format);
        return simpleDateFormat.format(date) + format;
    }

    public static void deleteFile(String path, String fileName) {
        File file = new File(path + File.separator + fileName);
        file.delete();
    }

    /**
     * Creates any missing folders and then overwrites the file with the content's bytes in the
     * platform default charset. Try-with-resources closes the stream.
     */
    public static void writeFile(String path, String fileName, String content) throws IOException {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File file = new File(path + File.separator + fileName);
        if (!file.exists()) {
            file.createNewFile();
        }

        try (FileOutputStream fo = new FileOutputStream(file)) {
            fo.write(content.getBytes());
        }
    }


    /**
     * Returns the field's value as text, so a number becomes its digits and JSON null becomes
     * "null". Returns null when either argument is empty, the JSON cannot be parsed or the key is
     * absent.
     */
    public static String readJsonField(String json, String key) {
        if (!TextUtils.isEmpty(json) && !TextUtils.isEmpty(key)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                return "" + jsonObject.get(key);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Reads the file as UTF-8 into a buffer sized by available(). On any exception, such as a
     * missing file, it returns the empty string rather than null.
     */
    public static String readFile(String path, String fileName) {
        File file = new File(path + File.separator + fileName);
        String textContent = "";
        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] data = new byte[stream.available()];
            stream.read(data);
            textContent = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textContent;
    }

}
