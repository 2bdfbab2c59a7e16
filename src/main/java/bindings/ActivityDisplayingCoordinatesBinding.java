package bindings;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cymeza.notcampro.R;

/**
 * Binding of layout/activity_displaying_coordinates (what the data binding build step generates).
 */
public class ActivityDisplayingCoordinatesBinding extends ViewDataBinding {
    public final RecyclerView recView;

    public ActivityDisplayingCoordinatesBinding(DataBindingComponent bindingComponent, View root) {
        super(root);
        this.recView = (RecyclerView) root.findViewById(R.id.recView);
    }
}
