/*
 * Carries one POI as the server sends and receives it, with coordinates as whole micro-degrees in
 * Long fields. The second constructor builds it from a PoiRecordViewModel by reading the
 * observable values and scaling degrees by 1e6. hasLocation tells whether the coordinates can be
 * placed on a map.
 */
package com.GarteNo.FishDiary.data.poi.models;

import java.util.List;

public class PoiRecordDataModel {

    /**
     * identifier of POI
     */
    public Long _uid;

    /**
     * public identifier for POI
     */
    public String _pid = "";

    /**
     * POI Name
     */
    public String name = "";

    /**
     * Text without tags
     */
    public String description = "";

    /**
     * site url
     */
    public String web = "";

    /**
     * POI contact email
     */
    public String email = "";

    /**
     * POI contact phone
     */
    public String phone = "";

    /**
     * POI type
     */
    public Integer type = 1;

    /**
     * format {(latitude*1.e6;longitude*1.e6)}
     */
    public Long location_latitude;

    /**
     * format {(latitude*1.e6;longitude*1.e6)}
     */
    public Long location_longitude;

    /**
     * comments for POI
     */
    public List<PoiCommentDataModel> comments;


    public PoiRecordDataModel() {
    }

    /**
     * Needs every observable in the view model to hold a value; comments are not copied and stay
     * null.
     */
    public PoiRecordDataModel(PoiRecordViewModel poiRecordViewModel) {
        this._uid = poiRecordViewModel._uid;
        this._pid = poiRecordViewModel._pid;
        this.name = poiRecordViewModel.name.getValue();
        this.description = poiRecordViewModel.description.getValue();
        this.web = poiRecordViewModel.web.getValue();
        this.phone = poiRecordViewModel.phone.getValue();
        this.email = poiRecordViewModel.email.getValue();
        this.type = poiRecordViewModel.type.getValue();
        // The long cast truncates toward zero, e.g. 55.7512449 * 1e6 becomes 55751244.
        this.location_latitude = (long)(poiRecordViewModel.location_latitude.get() * 1e6);
        this.location_longitude = (long)(poiRecordViewModel.location_longitude.get() * 1e6);
    }

    public boolean hasLocation() {
        // A pair at (0, 0) counts as no location, the same rule PoiRecordViewModel applies.
        return location_latitude != null && location_longitude != null && !(location_latitude == 0L && location_longitude == 0L);
    }

    @Override
    public String toString() {
        // Yields Object's class-and-hash text followed by a comma and the id.
        return super.toString() + ", " + _uid;
    }
}
