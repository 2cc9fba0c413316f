/*
 * Detail loader for a camera marker whose video address comes from the camera record's DASH field.
 */
package com.mirotia.Helpers;

import java.io.Serializable;

public class NJCameraData extends MarkerDetailsLoad implements Serializable {
    private static final long serialVersionUID = 7533344525622776148L;

    @Override
    public NJCameraData makeCopy(){
        // Copies the video address, then setHelperObject re-runs customFillFromHelper, which
        // overwrites it with the record's DASH address whenever a record is set.
        NJCameraData copy= new NJCameraData(getVideoUrl());
        copy.setHelperObject(this.helperObject);
        return(copy);
    }

    public NJCameraData(){

    }

    public NJCameraData(String videoUrl) {
        super();

        this.videoUrl=videoUrl;

    }

    @Override
    protected void customFillFromHelper(){

        NJCamera camera= ((NJCamera) this.helperObject);

        if(camera!=null){

            videoUrl= camera.getMpd_url();
        }



    }

}
