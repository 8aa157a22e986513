package com.GarteNo.FishDiary.data.provider;

import android.provider.BaseColumns;

/**
 * Helpers that build selection strings for database queries.
 */
public final class SelectionBuilder {
    /**
     * @param _id original id string <i>(it is assumed to be a {@code long} value)</i>
     * @param selection original selection parameter for database queries
     * @return actual selection string for database queries by id
     */
    public static String buildIdSelection(String _id, String selection) {
        final int sizeForStringBuilder = 256 + (selection != null ? selection.length() : 0);
        final StringBuilder sb = new StringBuilder(sizeForStringBuilder);
        sb.append(BaseColumns._ID);
        sb.append(" = ");
        sb.append(_id);
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * @param querySelection value that is wanted to prepend to
     * @param selection original selection parameter for database queries
     * @return both selections joined with AND
     */
    public static String combineSelection(String querySelection, String selection) {
        final int sizeForStringBuilder = 256 + (selection != null ? selection.length() : 0);
        final StringBuilder sb = new StringBuilder(sizeForStringBuilder);
        sb.append(querySelection);
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }
}
