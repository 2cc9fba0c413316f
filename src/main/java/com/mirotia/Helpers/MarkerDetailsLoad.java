/*
 * Holds the URLs and source record behind a map marker's detail view, and turns them into either a
 * list of objects fetched as JSON or a DASH video player. runDetailsJSONGet fetches textUrl
 * through Globals and has Gson build the type held in parentClass, while this object doubles as
 * the HTTP initializer and failure handler for that request. getLoadedVideoPlayer plays the
 * address returned by getVideoSourceURL. Subclasses override makeCopy, customFillFromHelper and
 * getVideoSourceURL, and setHelperObject calls customFillFromHelper so a subclass can fill its
 * URLs from the record. Instances can be serialized or written to a Parcel, both without the
 * player listener.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.generic.AndroidItems;
import com.generic.Globals;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

import java.io.IOException;
import java.io.Serializable;

public class MarkerDetailsLoad implements HttpRequestInitializer, HttpUnsuccessfulResponseHandler, Serializable, android.os.Parcelable {

    public static String URL_STOP_ID_PLACEHOLDER="[STOP_ID]";

    private static final long serialVersionUID = 7522233325622776146L;

    String textUrl, imgUrl, videoUrl;

    // realtime data
    MapIntermediate helperObject;

    /**
     * Type Gson deserializes the fetched JSON into; because runDetailsJSONGet casts the result to
     * T[], it has to name an array class there.
     */
    Class<?> parentClass= MarkerDetailsLoad.class;

    boolean loadedDetails=false;

    /**
     * Kept so callers can detach it from the player through getPlayerListener; it is transient and
     * not written to the Parcel, so a restored or copied object holds null here until a player is
     * built again.
     */
    transient Player.EventListener playerListener;

    /**
     * The copy shares the same helper reference and parentClass; loadedDetails starts false again
     * and no player listener is carried over.
     */
    public MarkerDetailsLoad makeCopy(){
        return(new MarkerDetailsLoad(textUrl, imgUrl, videoUrl,helperObject,parentClass));
    }

    public MarkerDetailsLoad() {
        textUrl = "";
        imgUrl = "";
        videoUrl = "";
    }

    public MarkerDetailsLoad(String textUrl, String imgUrl, String videoUrl,MapIntermediate helper,Class<?> parentClass) {
        this.textUrl = textUrl;
        this.imgUrl = imgUrl;
        this.videoUrl = videoUrl;
        this.helperObject=helper;
        this.parentClass=parentClass;

        loadedDetails=false;
    }

    public <T> T [] runDetailsJSONGet(){

        T [] jsonApiResult= null;
        // Passing this as the initializer makes initialize run for each request, so every request
        // built by this factory reports failures to handleResponse.
        HttpRequestFactory requestFactory = new ApacheHttpTransport().createRequestFactory(this);

        Gson gson = new GsonBuilder().create();
        // -1f and "" are passed straight to Globals.runMapJsonGet; the cast assumes the response
        // body is a JSON array.
        JsonArray jsonArray=(JsonArray) Globals.runMapJsonGet(requestFactory,-1f,getTextUrl(),"");

        jsonApiResult= (T [])gson.fromJson(jsonArray,this.getParentClass() );

        Globals.logIt("JSON GET URL","IS "+getTextUrl());

        return(jsonApiResult);

    }

    public void setUpURL(){

    }
    // render_details: every type has own displays
    public <T> String getMarkerDetailsString(){

    return("");
    }

    /**
     * Fills location and radius placeholders in a URL template, replacing every occurrence and
     * leaving absent placeholders alone. Example: with Globals.LAST_LAT at 40.7 and a radius of
     * 2.5f, "lat=[CURRENT_LATITUDE]&r=[CURRENT_RADIUS]" becomes "lat=40.7&r=2.5".
     */
    public static String replaceVars(String original,float thisRadius){


        original=original.replace("[CURRENT_LATITUDE]",String.valueOf(Globals.LAST_LAT));
        original=original.replace("[CURRENT_LONGITUDE]",String.valueOf(Globals.LAST_LNG));


        original=original.replace("[CURRENT_RADIUS]",String.valueOf(thisRadius));

        return(original);

    }
    @Override
    public void initialize(final HttpRequest request) throws IOException {
        request.setUnsuccessfulResponseHandler(this);
    }


    /**
     * Only logs the status line; returning false tells the HTTP client the failure was not
     * handled, so the request is not retried.
     */
    @Override
    public boolean handleResponse(
            final HttpRequest request,
            final HttpResponse response,
            final boolean retrySupported
    ) throws IOException {
        // Log the response status

        System.out.println(response.getStatusCode() + " " + response.getStatusMessage());

        Log.d("SunyRealtimeHTTP", response.getStatusCode() + " " + response.getStatusMessage());

        return false;

    }

    protected String getVideoSourceURL(){

        return(videoUrl);
    }

    public Player.EventListener getPlayerListener(){

        return(playerListener);
    }

    /**
     * Builds a player that starts as soon as it is prepared, wires it to playerVu and returns it
     * already preparing the DASH stream. con is cast to FragmentActivity when an error dialog is
     * needed, so it has to be one.
     */
    public SimpleExoPlayer getLoadedVideoPlayer(Context con,PlayerView playerVu,PopupWindow popupToClose) {
        // Build the video element.

        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(
                con,
                new DefaultTrackSelector(),
                new DefaultLoadControl());

        playerListener = new Player.EventListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Globals.logIt("VIDEO","LOADING VID");
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Globals.logIt("VIDEO","STATE CHANGE");
                // The progress view inside playerVu is shown only while buffering and hidden for
                // every other state, including ready, idle and ended.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        playerVu.findViewById(AndroidItems.getMarkerPlayerProgress()).setVisibility(View.VISIBLE);
                        break;

                    default:
                        playerVu.findViewById(AndroidItems.getMarkerPlayerProgress()).setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                Globals.logIt("VIDEO","VID ERR");
                Globals.showMsgDialog("Video Error", "The requested video feed could not be loaded.", (FragmentActivity) con, Popup.DIALOG_ERROR);

                // popupToClose may be null when the player is not shown inside a popup.
                if(popupToClose!=null){
                    popupToClose.dismiss();
                }
            }

        };

        player.addListener(playerListener);
        playerVu.setPlayer(player);

        player.setPlayWhenReady(true);        // Auto start.

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(con, Util.getUserAgent(con, "Geotalker"));

        DashMediaSource.Factory sourceFactory = new DashMediaSource.Factory(dataSourceFactory);

        // Uses getVideoSourceURL rather than the field, so a subclass can supply another address;
        // the stream is always read as DASH.
        MediaSource mediaSource = sourceFactory.createMediaSource(Uri.parse(getVideoSourceURL()));

        player.prepare(mediaSource);

        return(player);
    }



    public String getTextUrl() {
        return textUrl;
    }

    public void setTextUrl(String textUrl) {
        this.textUrl = textUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Class<?> getParentClass() {
        return parentClass;
    }

    public void setParentClass(Class<?> parentClass) {
        this.parentClass = parentClass;
    }

    public MapIntermediate getHelperObject() {
        return helperObject;
    }

    /**
     * Stores the record, then runs the customFillFromHelper hook, so subclasses update their URLs
     * whenever the record changes.
     */
    public void setHelperObject(MapIntermediate helperObject) {
        this.helperObject = helperObject;

        customFillFromHelper();
    }

    public boolean isLoadedDetails() {
        return loadedDetails;
    }

    public void setLoadedDetails(boolean loadedDetails) {
        this.loadedDetails = loadedDetails;
    }


    /**
     * Empty in the base class; subclasses derive their fields from helperObject here.
     */
    protected void customFillFromHelper(){



    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. The boolean travels as a single byte, nonzero meaning true.
     */
    protected MarkerDetailsLoad(Parcel in) {

        textUrl = in.readString();
        imgUrl = in.readString();
        videoUrl = in.readString();
        helperObject = (MapIntermediate) in.readValue(MapIntermediate.class.getClassLoader());
        parentClass = (Class<?>) in.readValue(Class.class.getClassLoader());
        loadedDetails = in.readByte() != 0x00;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(textUrl);
        dest.writeString(imgUrl);
        dest.writeString(videoUrl);
        dest.writeValue(helperObject);
        dest.writeValue(parentClass);
        dest.writeByte((byte) (loadedDetails ? 0x01 : 0x00));
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<MarkerDetailsLoad> CREATOR = new Parcelable.Creator<MarkerDetailsLoad>() {
        @Override
        public MarkerDetailsLoad createFromParcel(Parcel in) {
            return new MarkerDetailsLoad(in);
        }

        @Override
        public MarkerDetailsLoad[] newArray(int size) {
            return new MarkerDetailsLoad[size];
        }
    };
}
