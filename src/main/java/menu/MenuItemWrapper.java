/*
 * Platform Menu wrapper over a support menu. Its wrapMenuItem keeps a lazily created map from each
 * support item to one MenuItemWrapperICS, so repeated calls for the same item return the same
 * wrapper.
 */
package menu;

import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemWrapperICS;
import androidx.appcompat.view.menu.MenuWrapperICS;
import androidx.collection.SimpleArrayMap;
import androidx.core.internal.view.SupportMenu;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Platform Menu over a support menu; wrapMenuItem hands out one platform wrapper per support item.
 */
public class MenuItemWrapper extends MenuWrapperICS {
    public final Context context;
    /**
     * Null until the first support item is wrapped, to avoid allocating the map for menus that
     * never use it.
     */
    public SimpleArrayMap<SupportMenuItem, MenuItem> menuItems;

    public MenuItemWrapper(Context context, SupportMenu menu) {
        super(context, menu);
        this.context = context;
    }

    public final MenuItem wrapMenuItem(MenuItem menuItem) {
        if (!(menuItem instanceof SupportMenuItem)) {
            // An item that is not a SupportMenuItem is already a platform item, so it is returned
            // unwrapped and not cached.
            return menuItem;
        }
        SupportMenuItem supportMenuItem = (SupportMenuItem) menuItem;
        if (menuItems == null) {
            menuItems = new SimpleArrayMap<>();
        }
        // Entries are looked up with equals and hashCode. A hit returns the earlier wrapper, so
        // anything set on it stays.
        MenuItem wrapped = menuItems.get(supportMenuItem);
        if (wrapped == null) {
            wrapped = new MenuItemWrapperICS(context, supportMenuItem);
            menuItems.put(supportMenuItem, wrapped);
        }
        return wrapped;
    }
}
