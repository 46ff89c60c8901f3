package com.library.elasticmenu.menuactions;

/**
 * What a menu item does when the finger is lifted over it.
 */
public interface MenuItemAction {
	boolean invoke();
}
