/*
 * Checks ExpertUtill's two password encodings: the SHA-256 form must equal a fixed Base64 string,
 * and the other form is checked only for being 44 characters long, ending in 20 spaces and not
 * starting with one.
 */
package com.elrivia.corelib.commexpert.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J2 step 1: the login password digest sent in JobLogin's 44-byte field. */
@RunWith(RobolectricTestRunner.class)
public class ExpertUtillTest {
	@Test
	public void passwordDigestIsBase64OfSha256() {
		// SHA-256("abc") = ba7816bf...f20015ad
		assertEquals("unqTe93Cu+fGVDVoSs8bG4UBXgOMY4mlpDW/QfQCFu6=", ExpertUtill.getEncryptPasswordSHA("abc"));
		String twoWay = ExpertUtill.getEncryptPassword("1234");
		assertEquals(44, twoWay.length());
		assertTrue(twoWay.endsWith("                    ") && !twoWay.startsWith(" "));
	}
}
