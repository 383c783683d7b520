// Stand-in for androidx.databinding:viewbinding (not served here): the one interface that the
// image cropper's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
