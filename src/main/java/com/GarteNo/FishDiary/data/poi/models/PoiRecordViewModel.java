/*
 * Holds one POI as bindable values for the UI, with coordinates in degrees, plus a list of detail
 * rows built once from a data model. The model constructor copies the fields, turns micro-degrees
 * into degrees, then appends rows in a fixed order: name and description, web, email, phone, then
 * one row per comment. It also records each commenter's user, so hasCommentForUser can tell
 * whether that user already commented. Later edits to the observable fields do not rebuild the
 * rows.
 */
package com.GarteNo.FishDiary.data.poi.models;

import android.databinding.BaseObservable;
import android.databinding.ObservableArrayList;
import android.databinding.ObservableDouble;

import com.GarteNo.FishDiary.R;
import com.kb.android.binding.ObservableInteger;
import com.kb.android.binding.ObservableString;
import com.kb.android.toolkit.location.CoordinateFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiRecordViewModel extends BaseObservable implements Serializable {

    public Long _uid = 0L;

    public String _pid = "";

    public ObservableString name = new ObservableString();

    public ObservableString description = new ObservableString();

    public ObservableString web = new ObservableString();

    public ObservableString email = new ObservableString();

    public ObservableString phone = new ObservableString();

    public ObservableInteger type = new ObservableInteger(1);

    public ObservableDouble location_latitude = new ObservableDouble();

    public ObservableDouble location_longitude = new ObservableDouble();

    /**
     * Each row is a map with an "icon" drawable id, a "hint" string and a "text" string.
     */
    public ObservableArrayList<Map<String, ?>> details = new ObservableArrayList<>();

    /**
     * Filled only by the model constructor, one entry per comment.
     */
    private List<String> users = new ArrayList<>();


    public PoiRecordViewModel() {
        super();
    }

    /**
     * Needs the model's string fields and both coordinates to be non-null, since they are
     * dereferenced without checks.
     */
    public PoiRecordViewModel(PoiRecordDataModel model) {
        super();
        this._uid = model._uid;
        this._pid = model._pid;
        this.name.setValue(model.name);
        this.description.setValue(model.description);
        this.web.setValue(model.web);
        this.email.setValue(model.email);
        this.phone.setValue(model.phone);
        this.type.setValue(model.type);
        // Micro-degrees become degrees, e.g. 55751244 / 1e6 = 55.751244.
        this.location_latitude.set(model.location_latitude.doubleValue()/1000000.d);
        this.location_longitude.set(model.location_longitude.doubleValue()/1000000.d);

        // Each switch branch assigns resType exactly once, which keeps it effectively final so the
        // anonymous map initializers can read it.
        int resType;

        // Unknown types fall back to the type 1 icon, whereas map markers get a tinted stock pin
        // instead.
        switch (this.type.getValue()) {
            case 1:
                resType = R.drawable.ic_poi_type_1_24x24;
                break;
            case 2:
                resType = R.drawable.ic_poi_type_2_24x24;
                break;
            case 3:
                resType = R.drawable.ic_poi_type_3_24x24;
                break;
            case 4:
                resType = R.drawable.ic_poi_type_4_24x24;
                break;
            case 5:
                resType = R.drawable.ic_poi_type_5_24x24;
                break;
            default:
                resType = R.drawable.ic_poi_type_1_24x24;
        }

        // With both present, the name becomes the hint and the description the text; otherwise the
        // two are joined as text, e.g. name "Pier" with empty description gives text "Pier".
        if (this.name.getValue().length() > 0 && this.description.getValue().length() > 0) {
            this.details.add(
                    new HashMap<String, Object>() {{
                        put("icon", resType);
                        put("hint", name.getValue());
                        put("text", description.getValue());
                    }}
            );
        } else {
            this.details.add(
                    new HashMap<String, Object>() {{
                        put("icon", resType);
                        put("hint", "");
                        put("text", name.getValue() + description.getValue());
                    }}
            );
        }

        // Web, email and phone rows are added only for non-empty values, so a POI without contacts
        // shows just the first row and its comments.
        if (this.web.getValue().length() > 0) {
            this.details.add(
                    new HashMap<String, Object>() {{
                        put("icon", R.drawable.ic_language_black_24dp);
                        put("hint", "");
                        put("text", web.getValue());
                    }}
            );
        }

        if (this.email.getValue().length() > 0) {
            this.details.add(
                    new HashMap<String, Object>() {{
                        put("icon", R.drawable.ic_mail_black_24dp);
                        put("hint", "");
                        put("text", email.getValue());
                    }}
            );
        }

        if (this.phone.getValue().length() > 0) {
            this.details.add(
                    new HashMap<String, Object>() {{
                        put("icon", R.drawable.ic_phone_black_24dp);
                        put("hint", "");
                        put("text", phone.getValue());
                    }}
            );
        }

        // Starts from an empty list so users holds only this model's commenters.
        this.users.clear();
        // A null or empty comment list adds no rows.
        if (model.comments != null && model.comments.size() > 0) {
            for(final PoiCommentDataModel comment: model.comments) {
                // A user who commented twice is listed twice; contains still matches.
                this.users.add(comment.user);
                this.details.add(
                        new HashMap<String, Object>() {{
                            int resRating;

                            // Ratings 1 to 5 pick a numbered icon; any other value gets a plain
                            // comment icon.
                            switch (comment.rating) {
                                case 1:
                                    resRating = R.drawable.ic_looks_one_black_24dp;
                                    break;
                                case 2:
                                    resRating = R.drawable.ic_looks_two_black_24dp;
                                    break;
                                case 3:
                                    resRating = R.drawable.ic_looks_3_black_24dp;
                                    break;
                                case 4:
                                    resRating = R.drawable.ic_looks_4_black_24dp;
                                    break;
                                case 5:
                                    resRating = R.drawable.ic_looks_5_black_24dp;
                                    break;
                                default:
                                    resRating = R.drawable.ic_insert_comment_white_24dp;
                            }

                            put("icon", resRating);
                            // The comment's creation time string is shown as the row's hint.
                            put("hint", comment._create_at);
                            put("text", comment.text);
                        }}
                );
            }
        }


    }


    public String getLocationFormatted() {
        // Converts back to micro-degrees, truncated toward zero, before formatting.
        return CoordinateFormatter.formatCoordinates((int)(this.location_latitude.get()*1.e6), (int)(this.location_longitude.get()*1.e6));
    }

    public boolean hasLocation() {
        // ObservableDouble starts at 0, so a view model built with the empty constructor reports
        // no location until both values are set.
        return !(location_latitude.get() == 0.d && location_longitude.get()== 0.d);
    }

    public boolean hasCommentForUser(String user) {
        // Exact string match against the user values the comments carried.
        return users.contains(user);
    }

}
