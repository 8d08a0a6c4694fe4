/*
 * Groups the main screen's views: root and drawerLayout are both DrawerLayout fields, and
 * contentMain nests the app bar binding, so the toolbar is reached as contentMain.toolbar. Every
 * field is set once from constructor arguments; nothing is looked up here.
 */
package databinding;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/** The views of activity_main that MainActivity uses, bound by hand. */
public final class MainActivityBinding {
    public final DrawerLayout rootView;
    public final ContentMainBinding contentMain;
    public final DrawerLayout drawerLayout;
    public final NavigationView navView;

    public MainActivityBinding(DrawerLayout rootView, ContentMainBinding contentMain,
                               DrawerLayout drawerLayout, NavigationView navView) {
        this.rootView = rootView;
        this.contentMain = contentMain;
        this.drawerLayout = drawerLayout;
        this.navView = navView;
    }
}
