/*
 * Checks that DevDefine picks its domain from the value ConfigUtil stores under
 * "server.index.key". The test first writes "0" as a String, which gives the real domain and no
 * dev setting, and then switches the domain with the int setter.
 */
package com.elrivia.corelib.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrivia.corelib.util.ConfigUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevDefineTest
{
	@Test
	public void domainChoiceFollowsTheStoredSetting()
	{
		ConfigUtil.initConfig(RuntimeEnvironment.getApplication());
		ConfigUtil.setString("server.index.key", "0");
		assertFalse(DevDefine.isDevSetting());
		assertEquals(DevDefine.getRealDomain(), DevDefine.getDomain());

		// the int setter and the String readers share one key
		DevDefine.setDomainSetting(2);
		// The test expects 2 to count as a dev setting and to give the local domain; 1 gives the
		// dev domain, and 0 turns the dev setting off again.
		assertTrue(DevDefine.isDevSetting());
		assertEquals(2, DevDefine.getDomainSetting());
		assertEquals(DevDefine.getLocalDomain(), DevDefine.getDomain());
		DevDefine.setDomainSetting(1);
		assertEquals(DevDefine.getDevDomain(), DevDefine.getDomain());
		DevDefine.setDomainSetting(0);
		assertFalse(DevDefine.isDevSetting());
	}
}
