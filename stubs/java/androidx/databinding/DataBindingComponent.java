/* Small stand-in for the androidx.databinding runtime, written for this app's generated binding classes. */
package androidx.databinding;

/** Hands binding adapters to the bindings; this app's layouts use none. */
public interface DataBindingComponent {
}
