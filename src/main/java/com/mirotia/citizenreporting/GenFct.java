/*
 * Holds app-wide static state that screens read and write directly: the report being filled in,
 * the last device location and the last map point the user picked, plus preference key names. Two
 * helpers write one Java-serialized object to an app-private file and read it back. Loading yields
 * null for a missing, near-empty or unreadable file, so callers must check for null before
 * casting.
 */
package com.mirotia.citizenreporting;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.mirotia.citizenreporting.details.Detail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.joda.time.DateTime;

@SuppressWarnings("ALL")
public class GenFct {
    /**
     * Report under construction; Popup writes its lat and lon as strings when the map opens and
     * after each marker drag.
     */
    public static Detail currentReport = new Detail();
    public static String lastReportNum = "";
    /**
     * Name of the file passed to loadSettingsObject to read the saved connection defaults.
     */
    public static final String CONN_DEFAULTS_FILE = "baseValues.cd";

    public static Location lastLoc = null;
    public static DateTime lastLocTime = null;
    /**
     * Last point the map marker was dragged to; 0 means unset, and Popup ignores the pair when
     * either value is 0.
     */
    public static double lastMapLat = 0;
    public static double lastMapLon = 0;
    public static String PREFS_LOC = "CitRepPrefs";
    public static String PREFS_NAME = "CitRepPrefName";
    public static String PREFS_EMAIL = "CitRepPrefEmail";
    public static String PREFS_ID = "CitRepPrefId";

    /**
     * Serializes obj into the app-private file fileName, replacing any earlier content. Any failure
     * is only logged, so callers cannot tell whether the save worked. obj must be Serializable or
     * nothing is written.
     */
    public static void saveObjectToFile(Context c, Object obj, String fileName){
        ObjectOutputStream os1 = null;
        FileOutputStream fos1 = null;
        try {
            Log.d("SAVING OBJECT", "NOW");
            fos1 = c.openFileOutput(fileName, Context.MODE_PRIVATE);
            os1 = new ObjectOutputStream(fos1);
            os1.writeObject(obj);
            // Forces the written bytes to storage before the stream is closed.
            fos1.getFD().sync();
            // Closing the object stream also closes the file stream under it.
            os1.close();
            Log.d("SAVING HASHMAP", "DONE");
        }  catch (Exception e) {
            // Without the object stream (its header failed) the file stream is closed itself.
            if (os1 != null || fos1 != null) {
                try {
                    (os1 != null ? os1 : fos1).close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            Log.d("ERROR IN HASH SAVE", "ERROR IS:" + e.getMessage());
        }
    }

    public static Object loadSettingsObject(Context c, String fileName){
        Log.d("LOADING OBJ", "NOW");
        try {
            //see if files exist
            File myfile1=c.getFileStreamPath(fileName);
            // A file of 0 or 1 byte is treated as absent, since no serialized object fits in it.
            if(!(myfile1.exists() && myfile1.length() > 1)){
                //file doesnt exist.. return null
                Log.d("LOADING OBJ", "FILE DIDNT EXIST!!");
                return null;
            }
            else
            {
                ObjectInputStream os = null;
                FileInputStream in = null;
                try {
                    in = c.openFileInput(fileName);
                    os = new ObjectInputStream(in);
                    Object obj = null;
                    // The caller casts the result; any failure from here on returns null, so null
                    // cannot tell a missing file from an unreadable one.
                    obj = os.readObject();
                    in.getFD().sync();
                    os.close();
                    Log.d("LOADING OBJ", "GOOD");

                    return obj;
                } catch (Exception e) {
                    Log.d("LOADING OBJ", "ERROUTER ");
                    e.printStackTrace();
                    if (os != null || in != null) {
                        try {
                            (os != null ? os : in).close();
                        } catch (IOException e1) {
                            Log.d("LOADING OBJ", "ERR");
                            e1.printStackTrace();
                            return null;
                        }
                    }
                    return null;
                }
            }
        }  catch (Exception e) {
            Log.d("ERROR IN OBJ LOAD", "ERROR IS:" + e.getMessage());
            return null;
        }
    }

}
