/*
 * Holds one snapshot of the connection (3G and Wi-Fi flags, SSID, BSSID) per instance, plus static
 * fields shared by every instance for signal levels, counters and the stored connect reason.
 * getRequiredReconnect is called on the previous snapshot with a newer one. It maps the change,
 * the shared signal levels and a timeout flag to one of the NET_CONNECT_REASON codes, returning
 * NET_CONNECT_REASON_NONE when no case applies. A chosen reason can be stored with
 * setConnectReason, and isConnecting reports whether one is stored.
 */
package com.elrivia.corelib.net.util;

import android.net.wifi.WifiManager;

public class NetEnv {
    public static final int NET_CONNECT_REASON_NONE = -1;                // 접속 사유(없음)
    public static final int NET_CONNECT_REASON_NORMAL = 0;                // 그냥 연결
    public static final int NET_CONNECT_REASON_CLOSED = 1;                // 서버 측 접속 종료
    public static final int NET_CONNECT_REASON_3GWEAK = 2;                // 3G 신호가 약해서 끊김
    public static final int NET_CONNECT_REASON_WIFIWEAK = 3;            // Wifi 신호가 약해서 끊김
    public static final int NET_CONNECT_REASON_SWITCHINGWIFI = 4;        // Wifi 스위칭(연결된 와이파이가 바뀜)
    public static final int NET_CONNECT_REASON_TOWIFI = 5;                // Wifi로 변경
    public static final int NET_CONNECT_REASON_TO3G = 6;                // 3G로 변경
    public static final int NET_CONNECT_REASON_NONETWORK = 7;            // 완전히 끊김
    /**
     * Used as the number of levels for WifiManager.calculateSignalLevel, so stored Wi-Fi strengths
     * run from 0 to 9. A value of 3 or below counts as weak after a timeout.
     */
    public static final int WIFI_RSSI_LEVEL_MAX = 10;                    // Wifi 최대치 레벨
    public static final int WIFI_RSSI_LEVEL_MIN = 3;                    // Wifi 최소치 레벨
    public static final int _3G_SIGNAL_STRENGTH_MIN = 5;
    public static final int _3G_SIGNAL_STRENGTH_NONE = 99;

    public boolean m_isConnection3G;
    public boolean m_isConnectionWifi = false;
    public String  m_strWifiSSID;
    public String  m_strWifiBSSID;
    /**
     * Static, so the last value set is shared by every NetEnv instance, including the one
     * getRequiredReconnect is called on.
     */
    public static int ms_nWifiStrength;
    public static int ms_n3GStrength;
    public static int ms_nTimeoutCount = 0;
    public static int ms_nReconnect = 0;
    public static int ms_nConnectReason = NET_CONNECT_REASON_NONE;
    /**
     * When true, a 3G strength equal to _3G_SIGNAL_STRENGTH_NONE is treated as having no network,
     * even without a timeout.
     */
    public static boolean ms_isCheck99SignalStrength = true;


    public NetEnv() {
        m_isConnection3G = false;
        m_strWifiSSID = "";
    }

    public boolean isNetworkAvailable() {
        return (m_isConnection3G || m_isConnectionWifi);
    }

    public static void resetConnectReason() {
        ms_nConnectReason = NET_CONNECT_REASON_NONE;
    }

    public static void setConnectReason(int nReason) {
        ms_nConnectReason = nReason;
    }

    public static int getConnectReason() {
        return ms_nConnectReason;
    }

    public static boolean isConnecting() {
        // True for every stored reason except NONE, including NORMAL.
        return (ms_nConnectReason != NET_CONNECT_REASON_NONE);
    }

    public static void setWifiStrength(int nRssi) {
        ms_nWifiStrength = WifiManager.calculateSignalLevel(nRssi, WIFI_RSSI_LEVEL_MAX);
    }

    public boolean is3GConnected() {
        // Wi-Fi takes precedence, so with both flags set this reports false.
        if (m_isConnectionWifi) return false;

        return m_isConnection3G;
    }

    public int getRequiredReconnect(NetEnv envNew, boolean isTimeout) {
        // When the new snapshot has no network, the result is NONE whatever the old state was.
        if (!envNew.m_isConnectionWifi && !envNew.m_isConnection3G) {
            if (m_isConnectionWifi || m_isConnection3G) {
                return NET_CONNECT_REASON_NONE;
            } else {
                return NET_CONNECT_REASON_NONE;
            }
        }

        // An old snapshot with both flags set is handled as Wi-Fi here.
        if (m_isConnectionWifi) {
            if (envNew.m_isConnectionWifi) {
                // A null BSSID on either side, or two different BSSIDs, counts as a Wi-Fi switch.
                // Only the same non-null BSSID reaches the timeout check.
                if (m_strWifiBSSID == null && envNew.m_strWifiBSSID == null) {
                    return NET_CONNECT_REASON_SWITCHINGWIFI;
                } else if (envNew.m_strWifiBSSID == null && m_strWifiBSSID != null) {
                    return NET_CONNECT_REASON_SWITCHINGWIFI;
                } else if (m_strWifiBSSID == null && envNew.m_strWifiBSSID != null) {
                    return NET_CONNECT_REASON_SWITCHINGWIFI;
                } else if (!m_strWifiBSSID.equals(envNew.m_strWifiBSSID)) {
                    return NET_CONNECT_REASON_SWITCHINGWIFI;
                } else if (isTimeout) {
                    // Same access point after a timeout: strength 0 to 3 gives WIFIWEAK and 4 to 9
                    // gives NORMAL. Without a timeout the result is NONE.
                    if (ms_nWifiStrength <= WIFI_RSSI_LEVEL_MIN) {
                        return NET_CONNECT_REASON_WIFIWEAK;
                    } else {
                        return NET_CONNECT_REASON_NORMAL;
                    }
                }
                return NET_CONNECT_REASON_NONE;
            } else {
                return NET_CONNECT_REASON_TO3G;
            }
        } else {
            if (m_isConnection3G) {
                if (envNew.m_isConnectionWifi) {
                    return NET_CONNECT_REASON_TOWIFI;
                } else if (envNew.m_isConnection3G) {
                    // A timeout with strength 5 or less gives 3GWEAK. Otherwise a strength equal
                    // to _3G_SIGNAL_STRENGTH_NONE gives NONETWORK when that check is enabled.
                    if (isTimeout && ms_n3GStrength <= _3G_SIGNAL_STRENGTH_MIN) {
                        return NET_CONNECT_REASON_3GWEAK;
                    } else if (ms_isCheck99SignalStrength && ms_n3GStrength == _3G_SIGNAL_STRENGTH_NONE) {
                        return NET_CONNECT_REASON_NONETWORK;
                    }
                    return NET_CONNECT_REASON_NONE;
                } else {
                    return NET_CONNECT_REASON_NONETWORK;
                }
            } else {
                // 3G is tested before Wi-Fi here, so a new snapshot with both flags yields TO3G.
                if (envNew.m_isConnection3G) {
                    return NET_CONNECT_REASON_TO3G;
                } else if (envNew.m_isConnectionWifi) {
                    return NET_CONNECT_REASON_TOWIFI;
                } else {
                    return NET_CONNECT_REASON_NONE;
                }
            }
        }
    }

    public String getNetStateText() {
        // 3G is checked first, so with both flags set this returns "3G".
        if (m_isConnection3G) {
            return "3G";
        } else if (m_isConnectionWifi) {
            return "WiFi[" + m_strWifiSSID + "]";
        } else {
            return "알 수 없음";
        }
    }

    @Override
    public String toString() {
        String strText = "NetEnv" + "\n";
        strText += "3G(" + (m_isConnection3G ? "Y" : "N") + ") " + "\n";
        // An unset BSSID prints as "null".
        strText += "Wifi(" + (m_isConnectionWifi ? "Y" : "N") + ") (" + m_strWifiSSID + ")(" + m_strWifiBSSID + ")" + "\n";

        return strText;
    }

}
