/*
 * Contract for a tab control that selects tabs by index, reports tab count, font, size and
 * tab-head geometry, replaces its tab pages from a string array, and notifies changes through
 * OnChangedTabListener.
 */
package com.elrivia.corelib.baseintrf;

public interface ITabBase {
	public interface OnChangedTabListener {
		/**
		 * Receives the view manager id together with the newly selected tab index.
		 */
		public abstract void OnChange(int nViewManager, int nSelectIdx);
	}
	public abstract void setCurrentTab(int nIdx);
	public abstract String getCurrentTab();
	public abstract int getTabCount();
	public abstract int getFontSize();
	public abstract boolean getFontBold();
	public abstract int getWidthVal();
	public abstract int getHeightVal();
	public abstract boolean isEnable();
	public abstract int getTabWidthType();
	public abstract int getTabHeadWidth();
	public abstract int getTabHeadHeight();
	public abstract void changeListTabPage(String[] arrList);
}
