package androidx.databinding;

/**
 * AGP's data-binding compiler normally generates this interface, with one getter per class that
 * holds instance binding adapters. The app's bindings use none, so it is empty.
 */
public interface DataBindingComponent {
}
