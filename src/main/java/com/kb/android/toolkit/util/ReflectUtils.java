/*
 * Reads a public static int field by name through reflection, returning 0 whenever the lookup or
 * read fails.
 */
package com.kb.android.toolkit.util;

public final class ReflectUtils {

    public static int getStaticInt(Class clazz, String name) {
        int value = 0;

        try {
            value = clazz.getField(name).getInt(null);
        } catch (Exception e) {
        }

        return value;
    }

}
