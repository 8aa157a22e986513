/*
 * Holds a model's attributes keyed by name in insertion order. Adding a name that already exists
 * replaces the earlier attribute but keeps its original position.
 */
package com.AlvoRa.Database;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class BaseModelAttributeCollection extends LinkedHashMap<String, BaseModelAttribute> implements Serializable {
    private static final long serialVersionUID = 6972323501053910079L;

    public void add(BaseModelAttribute attribute) {
        put(attribute.getName(), attribute);
    }

    public BaseModelAttribute get(String key) {
        return super.get(key);
    }

    public boolean contains(String key) {
        return containsKey(key);
    }
}
