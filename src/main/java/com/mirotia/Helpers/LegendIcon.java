/*
 * Names a legend icon that comes either from an app resource id or from a URL; each constructor
 * sets the unused source to -1 or an empty string, which callers can test to tell the two kinds
 * apart.
 */
package com.mirotia.Helpers;

public class LegendIcon {
  private String strName;
  private int intResId;
  private String strURL;

  public LegendIcon(String strName, int intResId)
  {
    this.strName = strName;
    this.intResId = intResId;
    this.strURL = "";
  }
  
  public LegendIcon(String strName, String strURL) {
    this.strName = strName;
    this.strURL = strURL;
    this.intResId = -1;
  }

  public String getStrName() {
    return strName;
  }

  public void setStrName(String strName) {
    this.strName = strName;
  }

  public int getIntResId() {
    return intResId;
  }

  public void setIntResId(int intResId) {
    this.intResId = intResId;
  }

  public String getStrURL() {
    return strURL;
  }

  public void setStrURL(String strURL) {
    this.strURL = strURL;
  }

}
