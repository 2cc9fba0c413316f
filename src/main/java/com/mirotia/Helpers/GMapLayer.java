/*
 * Describes one map overlay layer: a display name, a plain URL or a tile URL, whether the layer is
 * served as tiles, the live TileOverlay once it is added to a map, and a list of legend entries.
 * equals and hashCode identify a layer by whichever URL matches its kind, so a collection can tell
 * whether a layer is already present. Legend entries are created through addLegendItem because
 * LegendInfo is an inner class bound to its layer.
 */
package com.mirotia.Helpers;

import com.google.android.gms.maps.model.TileOverlay;

import java.util.ArrayList;
import java.util.Locale;

public class GMapLayer {
  private String strName;
  private String strURL;
  private String strTileURL;    
  private boolean isTileSetup;
  private TileOverlay thisLayer;
  
  // points to legend block view to update it
  private int legendViewId;
  
  private ArrayList<LegendInfo> lInfo;
  
  /**
   * A legend entry is either a colour swatch or an image, so read isImage first: the colour
   * constructor leaves resId at 0, and the image constructor leaves hexColor null.
   */
  public class LegendInfo {
    private String title;
    private String hexColor;
    private int resId;
    private boolean isImage;
    
    public LegendInfo() {
      this.title = "";
      this.hexColor = "";
      this.resId = -1;
      this.isImage = false;           
    }
    
    public LegendInfo(String title, String hexColor){
      this.title = title;
      this.hexColor = hexColor;
      this.isImage = false;   
    }
    
    public LegendInfo(String title, int resId) {
      this.title = title;
      this.resId = resId;
      this.isImage = true;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getHexColor() {
      return hexColor;
    }

    public void setHexColor(String hexColor) {
      this.hexColor = hexColor;
    }

    public int getResId() {
      return resId;
    }

    public void setResId(int resId) {
      this.resId = resId;
    }

    public boolean isImage() {
      return isImage;
    }

    public void setImage(boolean isImage) {
      this.isImage = isImage;
    }
  }

  
  
  public GMapLayer()
  {
    this.strName = "";
    this.strURL = "";
    this.strTileURL = "";
    this.isTileSetup = false;
    this.thisLayer = null;
    this.lInfo = new ArrayList<LegendInfo>();
    this.legendViewId = -1;
  }
  
  /**
   * thisLayer stays null until setThisLayer is called with the overlay that was added to the map.
   */
  public GMapLayer(String strName, String strURL, String strTileURL, boolean isTileSetup) {
    this.strName = strName;
    this.strURL = strURL;
    this.strTileURL = strTileURL;
    this.isTileSetup = isTileSetup;
    this.lInfo = new ArrayList<LegendInfo>();
    this.legendViewId = -1;
  }
  
  /**
   * Keeps the given list itself, replacing the empty list the delegated constructor created.
   */
  public GMapLayer(String strName, String strURL, String strTileURL, boolean isTileSetup, ArrayList<LegendInfo>lInfo)
  {
    this(strName,strURL,strTileURL, isTileSetup);
    this.lInfo = lInfo;    
  }
  
    
  /**
   * For example, two tile layers whose tile URLs differ only in case are equal even if their names
   * and plain URLs differ, while a tile layer and a non-tile layer are never equal. The other
   * layer's URLs are dereferenced, so they must not be null.
   */
  @Override
  public boolean equals(Object obj)  
  {    
    // two tile layers are equal if they have the same strTileURL,
    // two non-tile layers are equal if they have the same strURL
     
    if (!(obj instanceof GMapLayer))
     return false;
    if (obj == this)
     return true;
    GMapLayer rhs = (GMapLayer) obj;
    
    if ((rhs.getStrTileURL().equalsIgnoreCase(this.getStrTileURL()) && rhs.isTileSetup() && this.isTileSetup()) ||
        (rhs.getStrURL().equalsIgnoreCase(this.getStrURL()) && !rhs.isTileSetup() && !this.isTileSetup())) 
    {
      return true;
    } 
    
    return false;
  }

  /**
   * Consistent with equals: the URL that identifies the layer, case-insensitively.
   */
  @Override
  public int hashCode()
  {
    // Lower-casing with Locale.ROOT matches the case-insensitive comparison in equals, so equal
    // layers get equal hashes.
    return (isTileSetup ? strTileURL : strURL).toLowerCase(Locale.ROOT).hashCode();
  }
  
  public void addLegendItem(String title, String hexColor)
  {    
    lInfo.add(new LegendInfo(title,hexColor));
  }
  
  public void addLegendItem(String title, int resId) {
    lInfo.add(new LegendInfo(title,resId));
  }
  
  public String getStrName() {
    return strName;
  }
  public void setStrName(String strName) {
    this.strName = strName;
  }
  public String getStrURL() {
    return strURL;
  }
  public void setStrURL(String strURL) {
    this.strURL = strURL;
  }
  public String getStrTileURL() {
    return strTileURL;
  }
  public void setStrTileURL(String strTileURL) {
    this.strTileURL = strTileURL;
  }
  public boolean isTileSetup() {
    return isTileSetup;
  }
  public void setTileSetup(boolean isTileSetup) {
    this.isTileSetup = isTileSetup;
  }

  public TileOverlay getThisLayer() {
    return thisLayer;
  }

  public void setThisLayer(TileOverlay thisLayer) {
    this.thisLayer = thisLayer;
  }

  /**
   * Returns the live list, so any change made through it alters this layer's legend.
   */
  public ArrayList<LegendInfo> getlInfo() {
    return lInfo;
  }

  public void setlInfo(ArrayList<LegendInfo> lInfo) {
    this.lInfo = lInfo;
  }

  public int getLegendViewId() {
    return legendViewId;
  }

  public void setLegendViewId(int legendViewId) {
    this.legendViewId = legendViewId;
  }

  

}
