/*
 * Turns a layout resource id and its inflated root view into the matching binding object for three
 * layouts. The resource id is first mapped to a local code through INTERNAL_LAYOUT_ID_LOOKUP, then
 * the root view's tag is checked before the binding is built. getLayoutId runs in the reverse
 * direction, from a tag string to a resource id, and convertBrIdToString turns variable ids into
 * names. Every table is static and filled once when its class loads, so the methods share no
 * changing state.
 */
package com.dorrino.college;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorrino.college.databinding.AppBarBindingImpl;
import com.dorrino.college.databinding.EmptyListBindingImpl;
import com.dorrino.college.databinding.EmptyWithImageBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can mean
   * an unknown layout.
   */
  private static final int LAYOUT_APPBAR = 1;

  private static final int LAYOUT_EMPTYLIST = 2;

  private static final int LAYOUT_EMPTYWITHIMAGE = 3;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(3);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorrino.college.R.layout.app_bar, LAYOUT_APPBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorrino.college.R.layout.empty_list, LAYOUT_EMPTYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dorrino.college.R.layout.empty_with_image, LAYOUT_EMPTYWITHIMAGE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layout that is not in the table yields 0, which skips the switch and falls through to
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_APPBAR: {
          // The tag must be exactly the layout name plus the _0 suffix; any other non-null tag
          // throws instead of returning null.
          if ("layout/app_bar_0".equals(tag)) {
            return new AppBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYLIST: {
          if ("layout/empty_list_0".equals(tag)) {
            return new EmptyListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_list is invalid. Received: " + tag);
        }
        case  LAYOUT_EMPTYWITHIMAGE: {
          if ("layout/empty_with_image_0".equals(tag)) {
            return new EmptyWithImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for empty_with_image is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // For a multi-root layout only the first view's tag is checked; none of the three layouts is
    // handled here, so a known layout with a tagged view still gets null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag maps to 0, the same value that is returned for a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get returns null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is the single dependency returned.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(3);

    static {
      sKeys.put("layout/app_bar_0", com.dorrino.college.R.layout.app_bar);
      sKeys.put("layout/empty_list_0", com.dorrino.college.R.layout.empty_list);
      sKeys.put("layout/empty_with_image_0", com.dorrino.college.R.layout.empty_with_image);
    }
  }
}
