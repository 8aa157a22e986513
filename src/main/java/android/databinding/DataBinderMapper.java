package android.databinding;

import android.view.View;

import com.GarteNo.FishDiary.R;
import com.GarteNo.FishDiary.binding.ActivityItemBinding;
import com.GarteNo.FishDiary.binding.ActivityPoiEditBinding;
import com.GarteNo.FishDiary.binding.ActivityPoiViewBinding;

/**
 * The mapper DataBindingUtil asks, which the data binding compiler generates per app: it maps the
 * bound layouts and their root tags to the binding classes.
 */
class DataBinderMapper {
    /**
     * The manifest's minSdkVersion; ViewDataBinding reads it.
     */
    final static int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_item:
                return ActivityItemBinding.bind(view, bindingComponent);
            case R.layout.activity_poi_edit:
                return ActivityPoiEditBinding.bind(view, bindingComponent);
            case R.layout.activity_poi_view:
                return ActivityPoiViewBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * No bound layout has a merge root, so none binds several views.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_item_0":
                return R.layout.activity_item;
            case "layout/activity_poi_edit_0":
                return R.layout.activity_poi_edit;
            case "layout/activity_poi_view_0":
                return R.layout.activity_poi_view;
        }
        return 0;
    }

    /**
     * The layouts' variables are set through their setters; no table of BR names is kept.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
