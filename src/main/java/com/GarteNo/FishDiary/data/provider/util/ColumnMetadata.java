package com.GarteNo.FishDiary.data.provider.util;

/**
 * Structure to hold information about column.
 */
public interface ColumnMetadata {
    String getName();
    String getType();
    int getIndex();
}
