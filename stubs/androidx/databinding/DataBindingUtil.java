// Small working replacement of the androidx data binding runtime (not served): DataBindingUtil.
package androidx.databinding;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Sets an activity's layout and hands back its binding, found through the app's merged mapper
 * (androidx.databinding.DataBinderMapperImpl).
 */
public class DataBindingUtil {
    private static final DataBinderMapper mapper = new DataBinderMapperImpl();

    /**
     * The binding is made from the inflated layout root: the first child of the content frame.
     * No DataBindingComponent is given (the app sets no default one).
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return (T) mapper.getDataBinder(null, content.getChildAt(0), layoutId);
    }
}
