// Stand-in replacement of the outside engine (com.mvigs.engine): the links registered for one real-time code.
package com.mvigs.engine.net.data;

import com.mvigs.engine.baseintrf.IRealDataLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Links per key of one real-time code, plus the links bound without a key. Shared by the main
 * thread and the packet thread; the link sets handed out are copies.
 */
public class RequestRealItem {
	public int m_nKeyLength;

	private final HashMap<String, HashSet<IRealDataLink>> m_mapKeyLinks = new HashMap<String, HashSet<IRealDataLink>>();
	private final HashSet<IRealDataLink> m_setKeylessLinks = new HashSet<IRealDataLink>();

	public RequestRealItem(int nKeyLength) {
		m_nKeyLength = nKeyLength;
	}

	/** Binds link to key; true when the key had no link before, so it must be registered with the server. */
	public synchronized boolean setDataLink(String strKey, IRealDataLink link) {
		HashSet<IRealDataLink> setLinks = m_mapKeyLinks.get(strKey);
		if (setLinks == null) {
			setLinks = new HashSet<IRealDataLink>();
			m_mapKeyLinks.put(strKey, setLinks);
		}
		boolean isFirst = setLinks.isEmpty();
		setLinks.add(link);
		return isFirst;
	}

	/** Binds link without a key; false when it was already bound. */
	public synchronized boolean setDataLink(IRealDataLink link) {
		return m_setKeylessLinks.add(link);
	}

	/**
	 * Unbinds link from key; true when it was bound and the key has no link left, so it must be
	 * released at the server. The key "" stands for the keyless binding, which has nothing to release.
	 */
	public synchronized boolean unsetDataLink(String strKey, IRealDataLink link) {
		if ("".equals(strKey)) {
			m_setKeylessLinks.remove(link);
			return false;
		}
		HashSet<IRealDataLink> setLinks = m_mapKeyLinks.get(strKey);
		if (setLinks == null || !setLinks.remove(link)) {
			return false;
		}
		if (setLinks.isEmpty()) {
			m_mapKeyLinks.remove(strKey);
			return true;
		}
		return false;
	}

	/** Unbinds a keyless link; true when it was bound. */
	public synchronized boolean unsetDataLink(IRealDataLink link) {
		return m_setKeylessLinks.remove(link);
	}

	public synchronized boolean isDataLinkEmpty() {
		return m_mapKeyLinks.isEmpty() && m_setKeylessLinks.isEmpty();
	}

	/** The keys bound to link, with "" for a keyless binding. */
	public synchronized ArrayList<String> getKeyListThatDataLinkBinded(IRealDataLink link) {
		ArrayList<String> keys = new ArrayList<String>();
		for (Map.Entry<String, HashSet<IRealDataLink>> entry : m_mapKeyLinks.entrySet()) {
			if (entry.getValue().contains(link)) {
				keys.add(entry.getKey());
			}
		}
		if (m_setKeylessLinks.contains(link)) {
			keys.add("");
		}
		return keys;
	}

	/** A copy of the keyless links. */
	public synchronized HashSet<IRealDataLink> getDataLinkSet() {
		return new HashSet<IRealDataLink>(m_setKeylessLinks);
	}

	/** A copy of the links of key, null if none. */
	public synchronized HashSet<IRealDataLink> getDataLinkSet(String strKey) {
		HashSet<IRealDataLink> setLinks = m_mapKeyLinks.get(strKey);
		return setLinks == null ? null : new HashSet<IRealDataLink>(setLinks);
	}

	/** Appends every bound key to keys; returns the key width. */
	public synchronized int getDataKeySet(ArrayList<String> keys) {
		keys.addAll(m_mapKeyLinks.keySet());
		return m_nKeyLength;
	}

	/** Drops every binding of these keys. */
	public synchronized void removeDataLink(ArrayList<String> keys) {
		for (String strKey : keys) {
			m_mapKeyLinks.remove(strKey);
		}
	}

	public synchronized void initRequestInfo() {
		m_mapKeyLinks.clear();
		m_setKeylessLinks.clear();
	}
}
