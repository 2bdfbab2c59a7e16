// Small working replacement of the androidx data binding runtime (not served): ViewDataBinding.
package androidx.databinding;

import android.view.View;

/**
 * Base of the binding classes: holds the root view of the bound layout.
 */
public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return this.root;
    }
}
