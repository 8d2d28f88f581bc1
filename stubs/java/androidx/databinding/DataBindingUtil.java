/* Small stand-in for the androidx.databinding runtime, written for this app's generated binding classes. */
package androidx.databinding;

public class DataBindingUtil {

    /** The component that bindings get when none is given; this app never sets one. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }
}
