/*
 * Holds a typed key/value link payload; clearData keeps only type.
 */
package com.elrivia.corelib.shared.data;

public class PostLinkInfo
{
	public int type;
	public Object sendObject;
	public String sKey;
	public String sValue;
	
	public void clearData()
	{
		sKey = null;
		sValue = null;
		sendObject = null;
	}
}
