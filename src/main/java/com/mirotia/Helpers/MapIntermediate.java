/*
 * Turns a map layer's remote XML feed into displayable map items. getMapAdvisoryList fills the
 * layer URL's placeholders with the last known position and a radius, then downloads and parses
 * the XML. For each chosen parent element it reads the latitude, longitude, title, description and
 * image URL child text into a new MapAdvisory, and wraps each one in its own MapIntermediate. Each
 * wrapper then supplies a list row through makeTextViewItem. The layer field must be set before
 * getMapAdvisoryList is called, and the position comes from Globals.LAST_LAT and LAST_LNG as they
 * stand at call time.
 */
package com.mirotia.Helpers;

import com.generic.Globals;

import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class MapIntermediate implements TextViewItem.TextViewItemInterface, Serializable {
	private static final long serialVersionUID = 7522333325622776146L;

	protected MapLayerLoad layer;

	// the advisory an XML layer item was read into (getMapAdvisoryList)
	private MapAdvisory advisory;

	public MapIntermediate() {
		
	}
	
	public MapIntermediate(MapLayerLoad layerLoad) {
		layer = layerLoad;
	}

	/**
	 * Copies only the layer; the copy has no advisory, so it renders as an empty item.
	 */
	public MapIntermediate(MapIntermediate other) {
		this.layer = other.layer;
	}

	public MapIntermediate(MapAdvisory advisory) {
		this.advisory = advisory;
	}

	@Override
	public TextViewItem makeTextViewItem() {
		// Without an advisory the row has three empty strings; otherwise the image URL comes from
		// the advisory's marker details.
		return advisory == null ? new TextViewItem("", "", "") : new TextViewItem(advisory.title, advisory.desc, advisory.getMarkerDetails().getImgUrl());
	}

	public MapAdvisory getMapAdvisory() {
		// The empty MapAdvisory is built on each call and is not stored, so changes to it are
		// lost.
		return advisory == null ? new MapAdvisory() : advisory;
	}

	/**
	 * Loads the layer's XML and builds a MapAdvisory for each parent element.
	 * With more than 1000 elements only every fifth one is used.
	 * 
	 * @return the advisories, each held by a MapIntermediate, or null on any error
	 */
	public MapIntermediate[] getMapAdvisoryList(){
		try {
			ArrayList<MapIntermediate> mapRet = new ArrayList<MapIntermediate>();
			
	        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	        dbFactory.setExpandEntityReferences(false);
	        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
	        // A DTD or external entity that the layer XML names is read as empty, never fetched.
	        dBuilder.setEntityResolver(new EntityResolver() {
	        	public InputSource resolveEntity(String publicId, String systemId) { return new InputSource(new StringReader("")); }
	        });
	        Element eElement;
	        
	        // With no radius limit the range stays at 999999; otherwise the limit is capped at
	        // Globals.INT_MILE_RANGE. For example, a limit of "50" with INT_MILE_RANGE "25" gives
	        // 25.0. A non-numeric limit throws, and the catch below returns null.
	        float range2Use = 999999;
	        
	        if(!layer.getRadiusLimit().equalsIgnoreCase("")){
	        	range2Use=Float.parseFloat(layer.getRadiusLimit());    	
		        if(Float.parseFloat(Globals.INT_MILE_RANGE) < range2Use){
		        	range2Use = Float.parseFloat(Globals.INT_MILE_RANGE);
		        }
	        }

	        String url = replaceVars(layer.getUrl(), range2Use);
	        
			Globals.logIt("URL FOR THIS INTCH LAYER IS", "NOW:"+url);
	        URL layerUrl = new URL(url);
	        
	        Document doc;
	        // try-with-resources closes the stream even when parsing fails.
	        try (InputStream layerIn = layerUrl.openStream()) {
	        	doc = dBuilder.parse(layerIn);
	        }
	        NodeList nodeList = doc.getElementsByTagName(layer.getParentEle());
	        
			Globals.logIt("URL BROUGHT US", "CAMERS # OF"+String.valueOf(nodeList.getLength()));

	        // For example, 1200 matches visit indices 0, 5, …, 1195, which gives 240 items; 1000
	        // or fewer are all kept.
	        int extraSkip = 1;
	        if(nodeList.getLength()>1000){
	        	extraSkip = 5;
	        }
	        for (int i = 0; i < nodeList.getLength(); i+=extraSkip) {
                eElement = (Element) nodeList.item(i);
				Globals.logIt("DESC ELE IS", "NEXT");
				if(layer.getDescEle()==null){
					Globals.logIt("DESC ELE IS", "VAL: NULL");
				} else {
					Globals.logIt("DESC ELE IS", "VAL: " + layer.getDescEle());
				}
                String lat = "";
                String lng = "";
                String desc = "";
                String title = "";
                Node nodeObjt;
                // Only the first matching descendant is used, in document order. A missing child
                // leaves its field as an empty string rather than skipping the item.
                nodeObjt = eElement.getElementsByTagName(layer.getLatEle()).item(0);
                
                if(nodeObjt!=null){
                	lat = nodeObjt.getTextContent().trim();
                }
                
                nodeObjt = eElement.getElementsByTagName(layer.getLngEle()).item(0);
                
                if(nodeObjt!=null){
                	lng = nodeObjt.getTextContent().trim();
                }

                nodeObjt = eElement.getElementsByTagName(layer.getTitleEle()).item(0);
                
                if(nodeObjt!=null){
                	title = nodeObjt.getTextContent().trim();
                }

                nodeObjt = eElement.getElementsByTagName(layer.getDescEle()).item(0);
                
                if(nodeObjt!=null){
                	desc = nodeObjt.getTextContent().trim();
                }

                nodeObjt = eElement.getElementsByTagName(layer.getImgUrlEle()).item(0);
                String imgUrl="";
                if(nodeObjt!=null){
                	imgUrl = nodeObjt.getTextContent().trim();
                }
                // Every item in a layer gets the same icon.
                String icon = layer.getIconToUse();
                
                // The marker details carry only the image URL; the other marker fields are empty
                // or null.
                mapRet.add(new MapIntermediate(new MapAdvisory(lat, lng, desc, icon, title, new MarkerDetailsLoad("", imgUrl, "", null, null))));
            }
			return mapRet.toArray(new MapIntermediate[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fills the current latitude, longitude and radius placeholders in the URL.
	 * 
	 * @param url
	 * @param range2Use
	 * @return the URL with the placeholders replaced
	 */
	public static String replaceVars(String url, float range2Use) {
		// Each placeholder is replaced at every occurrence, and a URL without placeholders is
		// returned unchanged. The radius is written in float form, so 25 becomes "25.0".
		return url.replace("[CURRENT_LATITUDE]", String.valueOf(Globals.LAST_LAT)).
				replace("[CURRENT_LONGITUDE]", String.valueOf(Globals.LAST_LNG)).
				replace("[CURRENT_RADIUS]", String.valueOf((range2Use)));
	}

	public MapLayerLoad getLayer() {
		return layer;
	}

	public void setLayer(MapLayerLoad layer) {
		this.layer = layer;
	}


}
