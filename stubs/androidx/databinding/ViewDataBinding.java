// Small working replacement of the androidx data binding runtime (not served): ViewDataBinding.
package androidx.databinding;

import android.view.View;

/**
 * Base of the binding classes, made over the root view of the bound layout.
 */
public abstract class ViewDataBinding {

    protected ViewDataBinding(View root) {
    }
}
