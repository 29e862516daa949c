package support;

import android.view.SubMenu;

/**
 * The sub-menu that menu.SubMenuWrapper wraps: its header, icon and item are those of a SubMenu.
 */
public interface SubMenuBuilder extends SubMenu {
}
