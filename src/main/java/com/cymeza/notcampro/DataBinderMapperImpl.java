/*
 * Maps layout resource ids to data-binding objects for two layouts. A static table turns each
 * known layout id into a small local code. The single-view getDataBinder checks the root view's
 * tag against the tag expected for that layout and builds the matching binding class.
 * collectDependencies supplies the base-adapters mapper so that layouts not in this table can
 * still be looked up there.
 */
package com.cymeza.notcampro;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import bindings.ActivityDisplayingCoordinatesBinding;
import bindings.ActivitySettingsBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final int LAYOUT_ACTIVITYDISPLAYINGCOORDINATES = 1;
    private static final int LAYOUT_ACTIVITYSETTINGS = 2;
    /**
     * Keyed by layout resource id and valued with the local codes 1 and 2, so an id that is not in
     * the table reads as 0.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_displaying_coordinates, LAYOUT_ACTIVITYDISPLAYINGCOORDINATES);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // Returned as the only dependency, so layouts from the base adapters library resolve
        // through that mapper.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // SparseIntArray.get yields 0 for an absent key, so any layout outside this table falls
        // through and returns null.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYDISPLAYINGCOORDINATES: {
                    // The tag must match the expected string exactly; a view inflated from some
                    // other layout variant fails here with IllegalArgumentException.
                    if("layout/activity_displaying_coordinates_0".equals(tag)) {
                        return new ActivityDisplayingCoordinatesBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_displaying_coordinates is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSETTINGS: {
                    if("layout/activity_settings_0".equals(tag)) {
                        return new ActivitySettingsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_settings is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before the table lookup is reached.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // For a known layout, only the tag of the first view is checked; every path through this
        // overload then returns null.
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
