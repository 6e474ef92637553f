/*
 * Keeps the login flag and user id in a lazily created singleton. setLoginSuccess has effect only
 * after getInstance has created the instance. With no instance, including after releaseSession,
 * the public getters return false and an empty string.
 */
package com.elrivia.corelib.commexpert.job;

public class LoginInfo
{
	private static LoginInfo ms_instance = null;

	private boolean m_isLoginUser = false;
	private String loginId = "";

	protected static LoginInfo getInstance()
	{
		if (ms_instance != null)
		{
			return ms_instance;
		}

		ms_instance = new LoginInfo();
		return ms_instance;
	}

	protected static void releaseSession()
	{
		ms_instance = null;
	}

	protected static void setLoginSuccess(String sMsg) // 성공했을때는 Msg가 아니라 userid가 넘어온다
	{
		if (null == ms_instance)
		{
			return;
		}

		ms_instance.m_isLoginUser = true;
		ms_instance.loginId = sMsg;
	}

	public static boolean isLoginUser()
	{
		if (null == ms_instance)
		{
			return false;
		}

		return ms_instance.m_isLoginUser;
	}

	public static String getUserID()
	{
		if (null == ms_instance)
		{
			return "";
		}

		return ms_instance.loginId;
	}

}
