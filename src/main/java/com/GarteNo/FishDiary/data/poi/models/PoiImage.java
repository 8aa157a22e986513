/*
 * Declares a POI image type with no fields or methods.
 */
package com.GarteNo.FishDiary.data.poi.models;

public class PoiImage {

}
