package android.databinding;

/**
 * What the data-binding compiler would generate for this app: no binding adapters
 * take a component, so it declares none.
 */
public interface DataBindingComponent {
}
