/*
 * Declares a POI comment type with no fields, used by updateComment.
 */
package com.GarteNo.FishDiary.data.poi.models;

public class PoiComment {

}
