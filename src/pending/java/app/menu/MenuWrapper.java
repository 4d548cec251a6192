/*
 * Caches wrappers for extended menu items and submenus so that one underlying object always maps
 * to the same wrapper for this instance. Plain items and submenus pass through unchanged.
 */
package app.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import collection.CompactMap;

import menucompat.ExtendedMenuItem;
import menucompat.ExtendedSubMenu;

public abstract class MenuWrapper {
	public final 		Context 						context;
    /**
     * Both maps start null and are created on the first wrap call of their kind.
     */
    public 			CompactMap<ExtendedMenuItem, MenuItem> 	menuItemMap;
    public 			CompactMap<ExtendedSubMenu, SubMenu> 	subMenuMap;

	public MenuWrapper(Context context) {
		this.context = context;
	}

    public final MenuItem wrapMenuItem(MenuItem item) {
        if (item instanceof ExtendedMenuItem) {
            ExtendedMenuItem supportMenuItem = (ExtendedMenuItem) item;
            if (menuItemMap == null) menuItemMap = new CompactMap<>();
            // A lookup miss yields null, so a new MenuItemWrapper is created and stored under the
            // original item.
            item = menuItemMap.getOrDefault(item, null);
            if (item == null) {
                item = new MenuItemWrapper(context, supportMenuItem);
                menuItemMap.put(supportMenuItem, item);
            }
        }
        return item;
    }
    
    /**
     * Follows the same create-once pattern as wrapMenuItem, using its own map and ClickTarget as
     * the wrapper.
     */
    public final SubMenu wrapSubMenu(SubMenu subMenu) {
        if (subMenu instanceof ExtendedSubMenu) {
            ExtendedSubMenu supportSubMenu = (ExtendedSubMenu) subMenu;
            if (subMenuMap == null) subMenuMap = new CompactMap<>();
            SubMenu wrappedSubMenu = subMenuMap.get(supportSubMenu);
            if (wrappedSubMenu == null) {
                wrappedSubMenu = new ClickTarget(context, supportSubMenu);
                subMenuMap.put(supportSubMenu, wrappedSubMenu);
            }
            subMenu = wrappedSubMenu;
        }
        return subMenu;
    }
}
