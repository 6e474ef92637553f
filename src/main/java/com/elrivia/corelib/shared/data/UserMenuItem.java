/*
 * Pairs a MainMenuItem with a boolean system flag, both set by the constructor.
 */
package com.elrivia.corelib.shared.data;

public class UserMenuItem {

    public boolean m_isSystem = false;
    public MainMenuItem m_infoMenu = null;
    
    public UserMenuItem(boolean isSystem, MainMenuItem infoMenu){
    	m_isSystem = isSystem;
    	
    	m_infoMenu = infoMenu;
    }
}
