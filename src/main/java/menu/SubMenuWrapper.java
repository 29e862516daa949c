/*
 * Adapts a SubMenuBuilder to the SubMenu interface by forwarding each header, icon and item call
 * to it through getMenu.
 */
package menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import support.SubMenuBuilder;

class SubMenuWrapper extends MenuWrapper implements SubMenu {
  
  @Override public void clearHeader() { getMenu().clearHeader(); }
  /**
   * The builder's item goes through the inherited wrap before it is returned, so callers get the
   * wrapped form rather than the builder's own item.
   */
  @Override public MenuItem getItem() { return wrap(getMenu().getItem()); }
  /**
   * The cast relies on wrapped being the SubMenuBuilder given to the constructor.
   */
  public SubMenuBuilder getMenu() { return (SubMenuBuilder) wrapped; }
  /**
   * Setters return this wrapper rather than the builder's result, so chained calls keep going
   * through the wrapper.
   */
  @Override public SubMenu setHeaderIcon(int iconRes) { getMenu().setHeaderIcon(iconRes); return this; }
  @Override public SubMenu setHeaderTitle(int titleRes) { getMenu().setHeaderTitle(titleRes); return this; }
  @Override public SubMenu setHeaderView(View view) { getMenu().setHeaderView(view); return this; }
  @Override public SubMenu setIcon(int iconRes) { getMenu().setIcon(iconRes); return this; }
  @Override public SubMenu setHeaderIcon(Drawable icon) { getMenu().setHeaderIcon(icon); return this; }
  @Override public SubMenu setHeaderTitle(CharSequence title) { getMenu().setHeaderTitle(title); return this; }
  @Override public SubMenu setIcon(Drawable icon) { getMenu().setIcon(icon); return this; }
  
  SubMenuWrapper(Context context, SubMenuBuilder wrapped) { super(context, wrapped); }
}
