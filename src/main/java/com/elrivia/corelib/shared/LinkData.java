/*
 * Keeps a process-wide static key/value store for shared session values such as device info and
 * login type, plus an estimate of the host clock. initLinkData must run before setData stores
 * anything; until then setData drops values and getData returns "" for every key except
 * &CONN_STATE. Keys missing from the map fall through to getExtData, which computes the host date
 * or time, or fetches the unique-info values and caches them. setHostTime records a server
 * timestamp together with the device's elapsed realtime at that moment, and the getHost* methods
 * add the time elapsed since then to extrapolate the current host time.
 */
package com.elrivia.corelib.shared;

import android.os.SystemClock;
import android.text.format.Time;
import android.util.TimeFormatException;

import com.elrivia.corelib.security.CertManager;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.SystemUtil;
import com.elrivia.corelib.util.TRACE;

import java.util.HashMap;

public class LinkData {
    public static final int MARKET_TYPE_KOSPI = 16;
    public static final int MARKET_TYPE_KOSDAQ = 17;
    public static final String INIT_CODE = "006800";
    public static String m_strderPath;
    public static String m_strkeyPath;
    public static String m_strpassword;
    /**
     * Stays null until initLinkData runs; every accessor checks for null and treats that as an
     * empty store.
     */
    private static HashMap<String, String> m_mapSharedData = null;
    /**
     * Holds the host time parsed by setHostTime; ms_timeBase holds the elapsedRealtime reading
     * taken at that moment, and together they let the host clock advance independently of the
     * device wall clock.
     */
    private static Time ms_timeBP = null;
    private static long ms_timeBase = 0;

    public static void initLinkData() {
        // Releasing first means a repeated init discards the old map and blanks the path and
        // password fields instead of keeping stale entries.
        releaseLinkData();
        m_mapSharedData = new HashMap<>();
    }

    /**
     * Leaves ms_timeBP and ms_timeBase as they are, so getHostTime keeps extrapolating from the
     * last setHostTime even after a release.
     */
    public static void releaseLinkData() {
        if (m_mapSharedData != null) {
            m_mapSharedData.clear();
            m_mapSharedData = null;
        }

        m_strderPath = "";
        m_strkeyPath = "";
        m_strpassword = "";
    }

    public static void setSystemInfo() {
        // Keys carry a leading '&'; the values are stored only if initLinkData has already run.
        setData("&DEVICE_MODEL", SystemUtil.getDeviceModel());
        setData("&OS_TYPE", "1");
        setData("&OS_VERSION", SystemUtil.getOSVersion());
        setData("&MAC_ADDRESS", SystemUtil.getMacAddress());
        setData("&MEDIA_TYPE", "x");
    }

    public static void setSessionInfo() {
        setData("&LOGIN_TYPE", String.valueOf(SessionInfo.getLoginResult()));
    }

    public static void setData(String name, String value) {
        if (m_mapSharedData == null) return;
        m_mapSharedData.put(name, value);
    }

    public static String getData(String name) {
        // &CONN_STATE is read live from the network state before the map is consulted, so it
        // answers even before init.
        if (name.equals("&CONN_STATE")) return SystemUtil.getNetEnvText();
        if (m_mapSharedData == null) return "";
        // A missing key goes to getExtData, which returns "" for any name it does not handle.
        if (!m_mapSharedData.containsKey(name)) return getExtData(name);
        return m_mapSharedData.get(name);
    }

    /**
     * Does the same lookup as getData, but with isClear true a value found in the map is removed
     * after it is read, making it a one-shot read; values computed by getExtData are returned
     * without clearing.
     */
    public static String getDataClear(String name, boolean isClear) {
        if (name.equals("&CONN_STATE")) return SystemUtil.getNetEnvText();
        if (m_mapSharedData == null) return "";
        if (!m_mapSharedData.containsKey(name)) return getExtData(name);
        String sRet = m_mapSharedData.get(name);
        if (isClear) m_mapSharedData.remove(name);
        return sRet;
    }

    public static String getExtData(String strName) {
        // Names match case-insensitively here, unlike the exact-match map lookup in getData.
        if (strName.equalsIgnoreCase("&HOST_DATE")) return getHostDateStr();
        else if (strName.equalsIgnoreCase("&HOST_TIME")) return getHostTimeStr();
        else if (strName.equalsIgnoreCase("&UNIQ_INFO_1")) {
            String sUniqInfo = CertManager.getUniqInfo1();
            // A non-empty result is stored so later getData calls find it in the map; an empty one
            // is not stored, so the next lookup asks CertManager again.
            if (sUniqInfo.length() > 0) setData("&UNIQ_INFO_1", sUniqInfo);
            return sUniqInfo;
        } else if (strName.equalsIgnoreCase("&UNIQ_INFO_2")) {
            String sUniqInfo = CertManager.getUniqInfo2();
            if (sUniqInfo.length() > 0) setData("&UNIQ_INFO_2", sUniqInfo);
            return sUniqInfo;
        }

        return "";
    }

    public static void setHostTime(String strBPTime) {
        TRACE.e("Host Time Set", strBPTime);

        Time timeBP = new Time();
        // Sets the Seoul zone before parsing so that the host string is read as Seoul time,
        // whatever the device timezone.
        timeBP.switchTimezone("Asia/Seoul");
        try {
            // Inserts the 'T' separator that Time.parse expects between date and time, so
            // YYYYMMDDHHMMSS becomes YYYYMMDDTHHMMSS; an 8-char YYYYMMDD string is left as a bare
            // date.
            if (strBPTime.length() > 8) strBPTime = strBPTime.substring(0, 8) + "T" + strBPTime.substring(8);
            // Empty input or input shorter than 8 chars falls back to the device clock.
            if (strBPTime.equals("") || strBPTime.length() < 8) {
                timeBP.setToNow();
            } else {
                timeBP.parse(strBPTime);
            }
        } catch (TimeFormatException exTF) {
            exTF.printStackTrace();
            timeBP.setToNow();
        } catch (Exception e) {
            e.printStackTrace();
            timeBP.setToNow();
        }

        ms_timeBP = timeBP;
        // Elapsed realtime is captured right after the base is stored, so later deltas measure the
        // time since this call.
        ms_timeBase = SystemClock.elapsedRealtime();
        // &HOST_DATE goes into the map, so getData then returns this stored date instead of
        // reaching getExtData; &HOST_TIME is not stored and is computed on each read.
        setData("&HOST_DATE", getHostDateStr());
    }

    public static Time getHostTime() {
        Time timeCurr = new Time();
        // Before any setHostTime call, the device clock is used.
        if (ms_timeBP == null) {
            timeCurr.setToNow();
            return timeCurr;
        }

        // Adds the elapsed time to the base millis, so a 09:00:00 base with 90000 ms elapsed gives
        // 09:01:30.
        timeCurr.set(ms_timeBP.toMillis(false) + (SystemClock.elapsedRealtime() - ms_timeBase));
        return timeCurr;
    }

    public static String getHostDateTimeStr() {
        Time t = getHostTime();
        return t.format("%Y%m%d%H%M%S");
    }

    public static String getHostDateStr() {
        Time t = getHostTime();
        return t.format("%Y%m%d");
    }

    public static String getHostTimeStr() {
        Time t = getHostTime();
        return t.format("%H%M%S");
    }

    public static long getHostTimeMillis() {
        // Does the same extrapolation as getHostTime without building a Time; before setHostTime
        // it returns the device wall-clock millis.
        if (ms_timeBP == null) return System.currentTimeMillis();
        return ms_timeBP.toMillis(false) + (SystemClock.elapsedRealtime() - ms_timeBase);
    }

    public static String getBizDate() {
        // Uses the same date format as getHostDateStr, taken from the extrapolated host clock.
        Time t = getHostTime();
        return t.format("%Y%m%d");
    }
}
