/*
 * Inflates two data-binding layouts into a bare themed activity and checks binding in both
 * directions: model values shown in fields, and typed or clicked values written back into the
 * model. Fields are found by walking the view tree rather than by id, matching on hint text or on
 * the text shown.
 */
package com.GarteNo.FishDiary.binding;

import android.app.Activity;
import android.app.Application;
import android.databinding.DataBindingUtil;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.data.FishingEntryModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The plain Application replaces the manifest's, so the app's own startup code does not run for
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingLayoutsTest {

    private static Activity themedActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The theme is set before any layout is inflated, so the design-library widgets in the
        // layouts inflate with the app's theme.
        activity.setTheme(R.style.AppTheme);
        return activity;
    }

    /**
     * A depth-first, pre-order walk that includes the root itself. Results keep layout order,
     * which the tests rely on when they take the first CheckBox.
     */
    private static <T extends View> List<T> views(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static EditText editWithHint(View root, String hint) {
        for (EditText edit : views(root, EditText.class, new ArrayList<EditText>())) {
            // The hint is a CharSequence, so contentEquals compares its characters, and fields
            // without a hint are skipped.
            if (edit.getHint() != null && hint.contentEquals(edit.getHint())) {
                return edit;
            }
        }
        // The thrown AssertionError fails the test and names the missing hint.
        throw new AssertionError("no field " + hint);
    }

    @Test
    public void recordFormShowsTheModelAndWritesTypedValuesBack() {
        Activity activity = themedActivity();
        ActivityItemBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_item);
        FishingEntryModel model = new FishingEntryModel(activity);
        model.catchFish.setValue("Pike");
        model.trophySize.setValue("74");
        binding.setLengthUnit("cm");
        binding.setWeightUnit("kg");
        binding.setItem(model);
        // Applies pending bindings now instead of on the next frame, so the fields hold the
        // model's values when they are read.
        binding.executePendingBindings();

        View root = binding.getRoot();
        assertEquals("Pike", editWithHint(root, activity.getString(R.string.record_catch_fish)).getText().toString());
        assertEquals("74", editWithHint(root, activity.getString(R.string.record_trophy_size)).getText().toString());
        List<TextView> texts = views(root, TextView.class, new ArrayList<TextView>());
        boolean labelShown = false;
        for (TextView text : texts) {
            labelShown |= "Temperature, C".contentEquals(text.getText());
        }
        assertTrue(labelShown);

        // Setting the text fires the two-way binding, which writes straight into the model's
        // comments value.
        editWithHint(root, activity.getString(R.string.record_comments)).setText("Windy morning");
        assertEquals("Windy morning", model.comments.getValue());
        List<CheckBox> boxes = views(root, CheckBox.class, new ArrayList<CheckBox>());
        // The share box starts checked for a new model; one click clears it, and the model's share
        // value becomes 0.
        assertTrue(boxes.get(0).isChecked());
        boxes.get(0).performClick();
        assertEquals(0, model.share.getValue().intValue());
        // The typed comment also reaches the values the model produces for storage, under the key
        // 'comments'.
        assertEquals("Windy morning", model.toContentValues().getAsString("comments"));
    }

    @Test
    public void poiFormShowsTheDescriptionErrorOnTheDescriptionField() {
        Activity activity = themedActivity();
        ActivityPoiEditBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_poi_edit);
        PoiRecordViewModel viewModel = new PoiRecordViewModel();
        viewModel.description.setValue("Pier");
        binding.setViewModel(viewModel);
        binding.setNameError(null);
        binding.setDescriptionError("Required");
        binding.executePendingBindings();

        // Every input layout on the form is checked. Only the one whose field holds 'Pier', the
        // description, shows the error, because the name error was bound to null.
        for (TextInputLayout layout : views(binding.getRoot(), TextInputLayout.class, new ArrayList<TextInputLayout>())) {
            if ("Pier".contentEquals(layout.getEditText().getText())) {
                assertEquals("Required", layout.getError());
            } else {
                assertNull(layout.getError());
            }
        }
    }
}
