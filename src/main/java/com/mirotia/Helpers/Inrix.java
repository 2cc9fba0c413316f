/*
 * Builds map tile URLs for a tile service and keeps the access token those URLs need.
 * setInrixSecurityCode must succeed before getInrixQuadKeyUrl is used. It fetches a token over
 * HTTPS, parses the JSON reply with Gson into InrixToken, and stores it with its fetch time in
 * shared Globals fields. getInrixQuadKeyUrl then puts that token into the tile URL template,
 * together with road-level and pen-width values derived from the zoom.
 */
package com.mirotia.Helpers;

import android.content.Context;

import com.generic.Globals;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Minutes;

public class Inrix {

  private static String SEC_CODE_URL_APP_ID_PLACEHOLDER = "{appId}";
  private static String SEC_CODE_URL_HASHTOKEN_PLACEHOLDER = "{hashToken}";
  
  /**
   * String.replace substitutes every occurrence of a placeholder, and the values are inserted as
   * given, with no URL encoding.
   */
  private static String SEC_CODE_URL = "https://uas-api.inrix.com/v1/appToken?appId=" + SEC_CODE_URL_APP_ID_PLACEHOLDER + "&hashToken=" + SEC_CODE_URL_HASHTOKEN_PLACEHOLDER; 
  private static String QK_PLACEHOLDER = "{quadKey}";
  private static String SEC_TOKEN_PLACEHOLDER = "{token}";
  private static String FRC_LVL_PLACEHOLDER = "{FRCLevel}";
  private static String PEN_WIDTH_PLACEHOLDER = "{penWidth}";
  private static String TILE_SPEED_BUCKET_PLACEHOLDER = "{speedBucketForTiles}";
  private static String OPACITY_PLACEHOLDER = "{opacity}";
  private static String QUAD_KEY_TILE_URL = "https://tile-api.inrix.com/v1/tiles/" + QK_PLACEHOLDER +"?accessToken=" + SEC_TOKEN_PLACEHOLDER + "&FRCLevel=" + FRC_LVL_PLACEHOLDER +
                                            "&penWidth=" + PEN_WIDTH_PLACEHOLDER + "&speedBucketId=" + TILE_SPEED_BUCKET_PLACEHOLDER + "&opacity=" + OPACITY_PLACEHOLDER;
  private static Context context;

  /**
   * nSpeedBucketId and opacity go into the query unchanged; for zoom 12, FRCLevel becomes
   * 1%2C2%2C3 and penWidth becomes 7.
   */
  public static String getInrixQuadKeyUrl(String quadKey, int zoom, String nSpeedBucketId, String opacity)
  {
    String finalUrl;
    finalUrl = QUAD_KEY_TILE_URL.replace(QK_PLACEHOLDER, quadKey).replace(SEC_TOKEN_PLACEHOLDER, Globals.INRIX_MOBILE_SEC_TOKEN.result.token).replace(FRC_LVL_PLACEHOLDER, getFRCLevelByZoom(zoom)).
    replace(PEN_WIDTH_PLACEHOLDER, getPenWidthByZoom(zoom)).replace(TILE_SPEED_BUCKET_PLACEHOLDER, nSpeedBucketId).replace(OPACITY_PLACEHOLDER, opacity);    
    return finalUrl;    
  }

  private static String getPenWidthByZoom(int zoom) {
    String valStr = String.valueOf(zoom);
    
    // Uses integer division throughout: zoom 14 gives 9 - 2 = 7, zoom 10 gives 6 - 0 = 6, and zoom
    // 3 gives 0.
    int valInt = ((zoom/4)*3) - ((zoom/12) * 2); // 3(zoom/4) - 2(zoom/12)
    String res = String.valueOf(valInt);
    
    Globals.logIt("INRIX PEN WIDTH IS ", "VALS:" + valStr + " RES IS " + res);
    return res;
  }

  /**
   * Returns true without a request while a non-empty token is under 29 minutes old. Otherwise it
   * blocks on a network fetch, which Android does not allow on the main thread. On failure the old
   * token stays in Globals and false is returned.
   */
  public static Boolean setInrixSecurityCode(Context c, String appId, String hashToken) {
    context = c;
    
    if (!Globals.INRIX_MOBILE_SEC_TOKEN.result.token.equalsIgnoreCase(""))
    {
      // a token is already set; keep it while it is younger than 29 minutes
      Minutes mins = Minutes.minutesBetween(Globals.INRIX_MOBILE_SEC_TOKEN_ORIG, DateTime.now(DateTimeZone.UTC));
      if (mins.getMinutes() < 29 )
      {
        Globals.logIt("INRIX SEC TOKEN IS", "ALREADY GOOD AND SET");
        return true;
      }           
    }
    
    // we don't have a valid one, get it
    InrixToken tknObj = getNewToken(appId, hashToken);
    // Both globals are updated together so that the age check above measures from this fetch.
    if (tknObj != null)
    {
      Globals.logIt("INRIX SEC TOKEN IS", "BRAND NEW");
      Globals.INRIX_MOBILE_SEC_TOKEN = tknObj;
      Globals.INRIX_MOBILE_SEC_TOKEN_ORIG = DateTime.now(DateTimeZone.UTC);
      return true;
    }
    else {
      Globals.logIt("INRIX SEC TOKEN IS", "NOT SET, ERROR");
      return false;
    }
  }
  
  /**
   * Line breaks between response lines are dropped when the lines are joined, and any I/O or
   * parsing exception returns null.
   */
  private static InrixToken getNewToken(String appId, String hashToken)
  {
    URL url;
    try {
      url = new URL(SEC_CODE_URL.replace(SEC_CODE_URL_APP_ID_PLACEHOLDER,appId).replace(SEC_CODE_URL_HASHTOKEN_PLACEHOLDER,hashToken));
    
    String jsonstr = "";
    try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
      String str;
      while((str = br.readLine()) != null)
      {
        jsonstr += str;
      }
    }
      
    Gson gson = new GsonBuilder().create();
    InrixToken inrixToken = gson.fromJson(jsonstr, InrixToken.class);
    Globals.logIt("INRIX SEC TOKEN IS", "FROM XML: received");
    
    return inrixToken;
 
    }
    catch(Exception e) 
    {
      e.printStackTrace();
    }
    
    return null;
  }
 
  /**
   * %2C is a URL-encoded comma, so zoom 9 yields the list 1,2 and zoom 13 yields 1,2,3,4.
   */
  private static String getFRCLevelByZoom(int zoom)
  {
    // guiding rule
    // 14     	[1-7]
    // 13     	1	2	3	4
    // 12 - 11  1   2	3 
    // 8 - 10   1,2
    // 1 - 7	1
    
    String res = "";
    if (zoom <= 7) {
      res = "1";
    }
    else if (zoom <= 10) {
      res = "1%2C2";
    }
    else if (zoom < 13) {
      res = "1%2C2%2C3";
    }
    else if (zoom == 13)
      res = "1%2C2%2C3%2C4";
    else if (zoom > 13) {
      res = "1%2C2%2C3%2C4%2C5%2C6%2C7";
    }
    else 
      res = "1%2C2%2C3";
    
    return res;
  }
 
  /**
   * Mirrors the JSON reply: field names must match the JSON keys for Gson to fill them, and the
   * empty-string and empty-Result defaults remain for any key the reply lacks.
   */
  public static class InrixToken 
  {
    String copyright = "";
    String versionNumber = "";
    String createdDate = "";
    String responseId = "";
    String errString = "";
    Boolean errorC = false;
    public Result result = new Result();
    
    public static class Result
    {
      public String token = "";
      String expiry = "";
    }
  }
  
}
