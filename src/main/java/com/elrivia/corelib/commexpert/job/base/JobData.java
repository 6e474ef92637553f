/*
 * Process-wide key-value store for passing objects between jobs, backed by a HashMap created with
 * the singleton. It has no synchronization, so callers share it from one thread or guard it
 * themselves.
 */
package com.elrivia.corelib.commexpert.job.base;

import java.util.HashMap;

public class JobData {
	private JobData() {
		init();
	}

	/**
	 * 싱글톤 객체
	 */
	static JobData m_oInstance;

	/**
	 * 객체 반환 (싱글톤)
	 */
	public static JobData getInstance() {
		if (m_oInstance == null) {
			m_oInstance = new JobData();
		}
		return m_oInstance;
	}

	HashMap<String, Object> m_hashDatas;

	/**
	 * HashMap을 생성 초기화 하는 함수이다
	 */
	private void init() {
		if (m_hashDatas == null) {
			m_hashDatas = new HashMap<String, Object>();
		}
	}

	public boolean addData(String key, Object data) {
		return addData(key, data, false);
	}

	/**
	 * An existing key is overwritten whatever isUpdate is. Since init creates the map in the
	 * constructor, this returns true.
	 */
	public boolean addData(String key, Object data, boolean isUpdate) {
		if (m_hashDatas != null) {
			m_hashDatas.put(key, data);
			return true;
		}
		return false;
	}

	public Object getData(String key) {
		if (m_hashDatas != null) {
			// A missing key and a key stored with a null value both return null.
			if (m_hashDatas.containsKey(key)) {
				return m_hashDatas.get(key);
			}
			return null;
		}
		return null;
	}

	public void clearData() {
		if (m_hashDatas != null) {
			// Empties the map but keeps the singleton and the map object.
			m_hashDatas.clear();
		}
	}
}
