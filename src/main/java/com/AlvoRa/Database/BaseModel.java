package com.AlvoRa.Database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 7351937959941223591L;

    protected BaseModelAttributeCollection attributes;

    // Getters, setters

    /*
     * Allows to set single attribute
     */
    public void setAttribute(String attributeName, String attributeValue) {
        if (attributes.contains(attributeName))
            attributes.get(attributeName).setValue(attributeValue);
    }

    /*
     * Allows to set several attributes inside one attributeName => attributeValue
     */
    public void setAttributes(JSONObject attributes) throws JSONException {
        // Values are stringified, so 5 becomes "5" and JSON null becomes the text "null". Keys not
        // in the model are ignored.
        Iterator<String> iterator = attributes.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (this.attributes.contains(key)) {
                BaseModelAttribute attribute = this.attributes.get(key);
                String value = attributes.get(key).toString();
                attribute.setValue(value);
            }
        }
    }

    /*
     * Allows to set attributes from the current row of a Cursor
     */
    public void setAttributes(Cursor row) {
        setAttributes(row, true);
    }

    /**
     * Reads the current row, moving to the first only if the cursor is still before it. A cursor
     * without rows leaves the attributes unset. Closes the cursor unless told otherwise.
     */
    public void setAttributes(Cursor row, boolean autoClose) {
        try {
            if (row.isBeforeFirst())
                row.moveToFirst();
            for (int index = 0; row.getCount() > 0 && index < row.getColumnCount(); index++) {
                String key = row.getColumnName(index);
                if (attributes.contains(key)) {
                    BaseModelAttribute attribute = attributes.get(key);
                    attribute.setValue(row.getString(index));
                }
            }
        } finally {
            if (autoClose)
                row.close();
        }
    }

    /*
     * Allows to get all attributes with [name : value] array
     */
    public BaseModelAttributeCollection getAttributes() {
        return attributes;
    }

    /*
     * Allows to get all attributes with [name : value] array
     */
    public ContentValues getAttributesValues() {
        // Unset attributes are written as NULL, so an update also clears them.
        ContentValues contentValues = new ContentValues();
        for (String key : attributes.keySet())
            contentValues.put(key, attributes.get(key).getValue());

        return contentValues;
    }

    /*
     * Allows to get attribute unique identifier, which is required in all models
     */
    public String getId() {
        // Null until set. A caller binding it through String.valueOf sends the text "null", which
        // matches no integer id.
        return attributes.get(getIdColumn()).getValue();
    }

    public String getIdColumn() {
        return "_uid";
    }

    // Interaction with sqlite structure

    /*
     * Allows to get table name for current object
     */
    public String tableName() {
        // The table is named after the simple class name, so renaming a subclass moves it to a new
        // table.
        return this.getClass().getSimpleName();
    }

    /*
     * Allows to get table scheme for current object
     */
    public String tableScheme() {
        // For example, the base model gives "CREATE TABLE IF NOT EXISTS BaseModel(_uid integer
        // primary key autoincrement,_pid integer key,_eid text,content text)". substring drops the
        // trailing comma, and the four base attributes keep the list non-empty.
        String scheme = "";
        for (String key : attributes.keySet()) {
            scheme += key + " " + attributes.get(key).getDecoratorSql() + ",";
        }
        scheme = scheme.substring(0, scheme.length() - 1);
        return "CREATE TABLE IF NOT EXISTS " + tableName() + "(" + scheme + ")";
    }

    // Constructor

    public BaseModel() {
        // This calls an overridable method, so overrides run before subclass fields are set and
        // must not use them.
        initializeAttributes();
    }

    protected void initializeAttributes() {
        attributes = new BaseModelAttributeCollection();
        attributes.add(new BaseModelAttribute(getIdColumn(), null, "integer primary key autoincrement"));
        attributes.add(new BaseModelAttribute("_pid", null, "integer key"));
        attributes.add(new BaseModelAttribute("_eid", null, "text"));
        attributes.add(new BaseModelAttribute("content", null, "text"));
    }
}
