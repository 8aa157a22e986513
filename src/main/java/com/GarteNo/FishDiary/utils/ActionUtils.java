/*
 * Declares an empty utility class that has no members or behaviour.
 */
package com.GarteNo.FishDiary.utils;

public class ActionUtils {

}
