/*
 * Builds a menu tree in which each node wraps one MainMenuItem and has an optional parent link and
 * an optional child list. addChild creates the list on first use and sets the child's parent link,
 * which isGroupingMenu then uses to test the parent's file name. getChild and getChildName return
 * null, not an empty result, when there are no children. toString dumps the node and then its
 * subtree depth-first.
 */
package com.elrivia.corelib.shared.data;

import java.util.Vector;

public class ScreenMenuInfo 
{
	public MainMenuItem				m_infoMenu                         = null;
	public ScreenMenuInfo				m_infoParent                       = null;
	public Vector<ScreenMenuInfo>		m_vecChildren                      = null;

	public ScreenMenuInfo(MainMenuItem itemMenu)
	{
		m_infoMenu = itemMenu;
	}
	
	/**
	 * A node whose parent is absent or has no menu item tests its own file name; any other node
	 * tests its parent's file name. A three-character name starting with '1', such as "100",
	 * counts as grouping. Both the tested item and its file name must be non-null.
	 */
	public boolean isGroupingMenu()
	{
		if(m_infoParent == null || m_infoParent.m_infoMenu == null)
		{
			final MainMenuItem menuItem = m_infoMenu;
			if(menuItem.m_strFileName.length() == 3 && menuItem.m_strFileName.charAt(0) == '1')
				return true;
		}
		else
		{
			final MainMenuItem menuItem = m_infoParent.m_infoMenu;
			if(menuItem.m_strFileName.length() == 3 && menuItem.m_strFileName.charAt(0) == '1')
				return true;
		}
		
		return false;
	}
	
	public void addChild(ScreenMenuInfo infoChild)
	{
		if(m_vecChildren == null)
			m_vecChildren = new Vector<ScreenMenuInfo>();

		m_vecChildren.add(infoChild);
		// The child is not removed from any earlier parent, so adding it twice leaves it in two
		// lists with the last parent linked.
		infoChild.m_infoParent = this;
	}
	
	public ScreenMenuInfo getChild(int nIndex)
	{
		// the child list is created lazily by addChild
		if(m_vecChildren == null) return null;
		if(nIndex < 0 || nIndex >= m_vecChildren.size()) return null;
		
		return m_vecChildren.get(nIndex);
	}
	
	public String [] getChildName()
	{
		String arrNames[] = null;
		if(m_vecChildren == null) return null;
		int nCount = m_vecChildren.size();
		if(nCount <= 0) return null;
		
		arrNames = new String[nCount];
		ScreenMenuInfo infoChild = null;
		MainMenuItem itemMenu = null;
		for(int i = 0; i < nCount; i++)
		{
			infoChild	= m_vecChildren.get(i);
			itemMenu	= infoChild.m_infoMenu;
			// A child without a menu item leaves a null in its slot, so the array length still
			// equals the child count.
			if(itemMenu != null)
				arrNames[i] = itemMenu.m_strButtonName;
		}
		
		return arrNames;
	}
	
	@Override
	public String toString() 
	{
		String strTemp = "--------------------------------------------------\n";
		
		if(m_infoMenu != null) 
			strTemp += "(" + m_infoMenu.m_nDepth + ")" + m_infoMenu.toString();

		if(m_vecChildren != null) 
		{
			for(int i=0; i<m_vecChildren.size(); i++) 
			{
				// Each child adds its own separator line and full subtree, giving depth-first
				// order.
				strTemp += m_vecChildren.get(i).toString();
			}
		}

		return strTemp;
	}

}
