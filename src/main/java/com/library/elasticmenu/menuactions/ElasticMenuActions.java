package com.library.elasticmenu.menuactions;

/**
 * Callbacks from the elastic menu to the screen that hosts it.
 */
public interface ElasticMenuActions {
	void setupBottomBarView();

	void setParentBackgroundDark();

	void setParentBackgroundLight();

	void restoreParentBackground();
}
