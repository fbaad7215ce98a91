// Stand-in for androidx.viewbinding:viewbinding's ViewBinding, the one interface powerspinner 1.1.9's bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
