/*
 * Holds the app bar's root CoordinatorLayout and its Toolbar as final fields; the constructor
 * takes views already found, so any lookup happens at the caller.
 */
package databinding;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

/** The views of app_bar_main that MainActivity uses, bound by hand. */
public final class ContentMainBinding {
    public final CoordinatorLayout rootView;
    public final Toolbar toolbar;

    public ContentMainBinding(CoordinatorLayout rootView, Toolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }
}
