package com.GarteNo.FishDiary.data.poi.models;

/**
 * Comment as exchanged with the server. The rating defaults to 5 and the text and timestamps
 * default to empty strings.
 */
public class PoiCommentDataModel implements java.io.Serializable {

    /**
     * identifier for comment
     */
    public Long _uid;

    /**
     * identifier for POI
     */
    public Long _pid;

    /**
     * user whom this comment related to
     */
    public String user;

    /**
     * rating for POI
     */
    public Integer rating = 5;

    /**
     * Text for POI
     */
    public String text = "";

    /**
     * The view model shows this as the hint beside the comment text.
     */
    public String _create_at = "";

    public String _update_at = "";

}
