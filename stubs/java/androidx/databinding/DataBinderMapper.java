/* Small stand-in for the androidx.databinding runtime, written for this app's generated binding classes. */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/** Makes the binding class for a layout; the app's generated DataBinderMapperImpl fills it in. */
public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /** The mappers of the libraries this one's layouts draw on. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
