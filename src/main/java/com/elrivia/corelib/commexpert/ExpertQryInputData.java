/*
 * Holds query input values as lists of strings keyed by an integer index, each value at an item
 * position inside its list.
 */
package com.elrivia.corelib.commexpert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpertQryInputData {

	protected Map<Integer, ArrayList<String>> m_InputList = new HashMap<Integer, ArrayList<String>>();

	/** SetInPutData
	 * @param nItemIndex position of the value in the list
	 * @param strData value to set
	 * @param nIndex key of the list
	 */
	public void SetInPutData(int nItemIndex, String strData, int nIndex) {

		// Replaces a value inside the list, otherwise pads with nulls and appends; setting item 3
		// in a new list gives null, null, null, value.
		if (m_InputList.containsKey(nIndex)) {
			if (m_InputList.get(nIndex).size() > nItemIndex) {
				m_InputList.get(nIndex).set(nItemIndex, strData);
			} else {
				while (m_InputList.get(nIndex).size() < nItemIndex) m_InputList.get(nIndex).add(null);
				m_InputList.get(nIndex).add(nItemIndex, strData);
			}
		} else {
			ArrayList<String> list = new ArrayList<String>();
			while (list.size() < nItemIndex) list.add(null);
			list.add(nItemIndex, strData);
			m_InputList.put(nIndex, list);
		}
	}

	/**
	 * Counts keys, not values.
	 */
	public int GetInPutDataSize() {
		return m_InputList.size();
	}

	public ArrayList<String> GetInPutData(int nIndex) {
		// Returns the stored list itself, or null for an unknown key.
		return m_InputList.get(nIndex);
	}
}
