package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout/activity_displaying_coordinates (what the data binding build step generates).
 */
public class ActivityDisplayingCoordinatesBinding extends ViewDataBinding {
    public ActivityDisplayingCoordinatesBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
    }
}
