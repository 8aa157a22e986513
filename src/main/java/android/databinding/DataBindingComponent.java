package android.databinding;

/**
 * The app's binding component, which the data binding compiler generates per app. The layouts'
 * binding adapters are all static methods, so the component holds no adapter instances.
 */
public interface DataBindingComponent {
}
