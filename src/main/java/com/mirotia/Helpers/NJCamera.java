package com.mirotia.Helpers;

import java.io.Serializable;

/**
 * A camera entry. lat and lng are boxed Double values, so they may be null.
 */
public class NJCamera extends MapIntermediate implements Serializable {


    private static final long serialVersionUID = 7533344425622776156L;

    int id;
    String title;
    String description;
    Double lat;
    Double lng;
    String hls_url; // video HLS
    String jpeg_url; // image
    String mpd_url; //DASH video

    /**
     * Copies every field declared here, and all of them are immutable types. Inherited state is
     * not copied.
     */
    NJCamera(NJCamera copy){

        this.id=copy.id;
        this.title=copy.title;
        this.description=copy.description;
        this.lat=copy.lat;
        this.lng=copy.lng;
        this.hls_url=copy.hls_url;
        this.jpeg_url=copy.jpeg_url;
        this.mpd_url=copy.mpd_url;

    }


    /**
     * Shows the title and description, with an empty third field.
     */
    @Override
    public TextViewItem  makeTextViewItem(){

       return(new TextViewItem(title,description,""));
    }

    protected NJCamera makeCopy() {
        return(new NJCamera(this));
    }

    private NJCamera[] getNJCamListFromUrl(MapLayerLoad layer){

        return(layer.getJsonDataObjArray(NJCamera[].class));
    }

    /**
     * Copies the layer's detail template so that each marker owns its own instance. It then
     * attaches a copy of this camera, and setHelperObject lets the detail fill its fields from the
     * copy. A null lat or lng becomes the text "null".
     */
    @Override
    public MapAdvisory getMapAdvisory(){

        MarkerDetailsLoad markDetails=layer.getMarkerDetails().makeCopy();

        markDetails.setHelperObject(this.makeCopy());

        MapAdvisory adv=new MapAdvisory(String.valueOf(this.getLat()),String.valueOf(this.getLng()),this.getDescription(),  layer.getIconToUse(),this.getTitle(),markDetails);

        return(adv);
    }


    /**
     * id
     * 
     * @return
     *     The id
     */
    public int getId() {
        return id;
    }

    /**
     * id
     * 
     * @param id
     *     The id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * title
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * title
     * 
     * @param title
     *     The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * description
     * 
     * @return
     *     The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * description
     * 
     * @param description
     *     The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * lat
     * 
     * @return
     *     The lat
     */
    public Double getLat() {
        return lat;
    }

    /**
     * lat
     * 
     * @param lat
     *     The lat
     */
    public void setLat(Double lat) {
        this.lat = lat;
    }

    /**
     * lng
     * 
     * @return
     *     The lng
     */
    public Double getLng() {
        return lng;
    }

    /**
     * lng
     * 
     * @param lng
     *     The lng
     */
    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * hls_url
     * 
     * @return
     *     The hls_url
     */
    public String getHls_url() {
        return hls_url;
    }

    /**
     * hls_url
     * 
     * @param hls_url
     *     The hls_url
     */
    public void setHls_url(String hls_url) {
        this.hls_url = hls_url;
    }

    /**
     * jpeg_url
     * 
     * @return
     *     The jpeg_url
     */
    public String getJpeg_url() {
        return jpeg_url;
    }

    /**
     * jpeg_url
     * 
     * @param jpeg_url
     *     The jpeg_url
     */
    public void setJpeg_url(String jpeg_url) {
        this.jpeg_url = jpeg_url;
    }

    /**
     * mpd_url
     * 
     * @return
     *     The mpd_url
     */
    public String getMpd_url() {
        return mpd_url;
    }

    /**
     * mpd_url
     * 
     * @param mpd_url
     *     The mpd_url
     */
    public void setMpd_url(String mpd_url) {
        this.mpd_url = mpd_url;
    }
    
  
}
