// Small working replacement of the androidx data binding runtime (not served): DataBindingComponent.
package androidx.databinding;

/**
 * Passed along to the binding classes. The app has no binding adapters, so none is ever given.
 */
public interface DataBindingComponent {
}
