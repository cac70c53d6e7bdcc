package androidx.databinding;

/**
 * Stands for the interface that the data binding compiler generates (there is no such build
 * here); the app's bindings use no binding adapter that needs an instance from it.
 */
public interface DataBindingComponent {
}
