/*
 * Chooses the server domain from the "server.index.key" setting: "0" selects the real domain, 1
 * the development domain, and any other number the local domain. isDevSetting, getDomain and
 * getDomainSetting each reread that setting and overwrite the static fields devSetting and
 * domainSetting, so those fields only hold the value from the last read. The three domain strings
 * start with fixed values and can be replaced through their setters.
 */
package com.elrivia.corelib.dev;

import com.elrivia.corelib.util.ConfigUtil;

public class DevDefine {
    private static boolean     devSetting     = true;
	private static String DEV_DOMAIN    = "203.0.113.10";
    private static String LOCAL_DOMAIN     = "203.0.113.20";
    private static String REAL_DOMAIN     = "www.securities.example";
    
    // Dev: 1, 운영: 0, 로컬: 2
    private static int domainSetting = 1;   // 0: 운영, 1:개발, 2:로컬
    
    private static final boolean connectFormServ = false;
    
	public static boolean isDevSetting()
    {
        // Only the exact string "0" counts as production, and a missing key defaults to "0", so
        // with no setting the real domain is returned.
        if(ConfigUtil.getString("server.index.key", "0").equals("0")) {
            devSetting = false;
        } else {
            devSetting = true;
        }
        
    	return devSetting;
    }

    public static String getDomain()
    {
        if(isDevSetting()) {
            // 개발버전
            domainSetting = Integer.parseInt(ConfigUtil.getString("server.index.key", "0"));
            if(domainSetting == 0) {
                return getRealDomain();
            } else if(domainSetting == 1) {
                return getDevDomain();
            } else {
                return getLocalDomain();
            }
        } else {
            return getRealDomain();
        }
    }

    public static void setDomainSetting(int nSetting) {
        domainSetting = nSetting;
        // This writes the key that isDevSetting reads, so saving any non-zero value also switches
        // to development mode. It is stored as a String, the type that isDevSetting reads.
        ConfigUtil.setString("server.index.key", String.valueOf(domainSetting));
    }

    public static int getDomainSetting() {
        int nDefault = 0;
        // 개발버전, 실버전
        nDefault = isDevSetting() ? 1 : 0;
        domainSetting = ConfigUtil.getInt("server.index.key", nDefault);
        return domainSetting;
    }
    
	public static void setDevDomain(String sDomain)
	{
		DEV_DOMAIN = sDomain;
	}

	public static String getDevDomain()
	{
		return DEV_DOMAIN;
	}

    public static void setLocalDomain(String sDomain)
    {
        LOCAL_DOMAIN = sDomain;
    }
    
    public static String getLocalDomain()
    {
        return LOCAL_DOMAIN;
    }

    public static void setRealDomain(String sDomain)
    {
        REAL_DOMAIN = sDomain;
    }

    public static String getRealDomain()
    {
        return REAL_DOMAIN;
    }

	public static boolean isConnectFormServ()
	{
		return connectFormServ;
	}
}
