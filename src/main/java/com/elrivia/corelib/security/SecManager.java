/*
 * Static facade over a single KSClient instance that sets up a shared key and then encrypts and
 * decrypts packets. initManager creates the instance and client. getSharedReqKey returns the
 * keyInit bytes, and setSharedEncKey passes the peer's reply to keyFinal. On success it marks the
 * channel established and records the session id. encryptPacketData and decryptPacketData then go
 * through the same client. Every instance-based method returns null, false or -999 when there is
 * no instance, while the Base64 helpers and the fixed XOR transforms work without one.
 */
package com.elrivia.corelib.security;

import com.lumensoft.ks.KSBase64;
import com.lumensoft.ks.KSClient;
import com.lumensoft.ks.KSException;

import java.io.IOException;
import java.io.InputStream;

public class SecManager {
	/**
	 * Null before initManager and after cleanInstance or exitManager. Every instance-based static
	 * reads it.
	 */
	private static SecManager				ms_instance						= null;

	public static final String				LOG_TAG							= "보안모듈";

	public static final String				INITECH_FIXKEY_PASSWORD			= "FIXKEY_PASSWORD_PLACEHOLDER";

	/**
	 * Counts calls to retryExchangeSharedKey and is reset only when a new instance is built.
	 */
	private int								m_nExchangeKeyTry				= 0;

	private boolean							m_isSecureChannelEstablished	= false;
	
	private byte[]							m_szSharedEncKey				= null;
	
	private byte[]							m_szSessionId					= null;

	static InputStream						licenseStream					= null;

	KSClient								m_secClient						= null;

	// 암호화 - 이니텍
	private final static String				HASH_SALT						= "HASH_SALT_PLACEHOLDER";

	/**
	 * This field is static rather than per instance, so it outlives cleanInstance and exitManager.
	 * Only setSharedReqKey writes it.
	 */
	static byte[]							m_szSessionKey					= null;

	public SecManager() {
		m_nExchangeKeyTry = 0;
	}

	// 단턴 스레드에서만 동작되도록 보장 필요
	public static void cleanInstance() {
		if (ms_instance != null) {
			ms_instance.m_secClient = null;
		}
		ms_instance = null;
	}

	/**
	 * Returns false without touching anything if an instance already exists, so the client and
	 * retry count are not replaced. cleanInstance or exitManager must run first.
	 */
	public static boolean initManager() {

		if (ms_instance != null) {
			return false;
		}
		
		ms_instance = new SecManager();
		if (ms_instance == null) {
			return false;
		}
		
		ms_instance.m_secClient = new KSClient();
		
		return true;
	}

	// 단턴 스레드에서만 동작되도록 보장 필요
	public static void exitManager() {
		if (ms_instance == null) {
			return;
		}
		ms_instance = null;
	}

	public static boolean isSecureChannelEstablished() {

		if (ms_instance == null) {
			return false;
		}
		return ms_instance.m_isSecureChannelEstablished;
	}

	public static byte[] getSharedReqKey() {

		if (ms_instance == null) {
			return null;
		}
		
		try {
			return ms_instance.m_secClient.keyInit();
		}
		catch (KSException e) {
			return null;
		}
	}

	public static byte[] getSharedEncKey() {

		if (ms_instance == null) {
			return null;
		}
		return ms_instance.m_szSharedEncKey;
	}
	
	public static byte[] getSessionId() {
		
		if ( ms_instance == null ) {
			return null;
		}
		return ms_instance.m_szSessionId;
	}
	

	public static void setSharedReqKey(byte[] szRecvSharedReqKey) {
		m_szSessionKey = szRecvSharedReqKey;
	}

	/**
	 * keyFinal receives the key with one trailing zero byte trimmed, but the untrimmed array is
	 * stored. A result of -100, or any other negative value, leaves the established flag, key and
	 * session id unchanged. A result of 0 or more sets all three. -999 means there was no instance
	 * or KSException was thrown.
	 */
	public static int setSharedEncKey(byte[] szRecvSharedKey) throws IOException {

		if (ms_instance == null) {
			return -999;
		}
		
		try {
			int nResult = ms_instance.m_secClient.keyFinal(trimZero(szRecvSharedKey));
			if (nResult == -100) {
				return nResult;
			}
			else if (nResult >= 0) {
				ms_instance.m_isSecureChannelEstablished = true;
				ms_instance.m_szSharedEncKey = szRecvSharedKey;
				ms_instance.m_szSessionId = ms_instance.m_secClient.getSid();
			}
			return nResult;
		}
		catch (KSException exKS) {
			exKS.printStackTrace();
			return -999;
		}
	}
	
	public static boolean retryExchangeSharedKey() {
		
		if (ms_instance == null)
			return false;
		
		// The first call raises the count to 1 and returns true, and the second raises it to 2 and
		// returns false, so one retry is allowed per instance.
		if (++ms_instance.m_nExchangeKeyTry > 1) {
			return false; // Only Once
		}
		return true;
	}

	public static byte[] encryptPacketData(byte[] szData) throws IOException {

		if ( ms_instance == null || ms_instance.m_secClient == null ) {
			return null;
		}
		
		try {
			return ms_instance.m_secClient.encrypt(szData);
		}
		catch (KSException exKS) {
			exKS.printStackTrace();
			return null;
		}
	}

	public static byte[] decryptPacketData(byte[] szData) throws IOException {
		
		if ( ms_instance == null || ms_instance.m_secClient == null ) {
			return null;
		}

		if (szData == null) {
			return null;
		}
		
		try {
			return ms_instance.m_secClient.decrypt(szData);
		}
		catch (KSException exKS) {
			exKS.printStackTrace();
			return null;
		}
	}

	/**
	 * Both getBytes and the new String use the platform default charset. Null, empty input or any
	 * exception yields "".
	 */
	public static String getEncodeText(String strData) {
		try {
			if (strData == null) {
				return "";
			}

			if (strData.equals("")) {
				return "";
			}

			return new String(KSBase64.encode(strData.getBytes()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return new String("");
		}
	}
	
	public static String getDecodeText(String strData) {
		try {
			if (strData == null) {
				return "";
			}

			if (strData.equals("")) {
				return "";
			}

			return new String(KSBase64.decode(strData.getBytes()));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return new String("");
		}
	}

	/**
	 * Unlike getEncodeText, there is no null or empty check here.
	 */
	public static String getBase64Encode(byte[] szInput) {
		return new String(KSBase64.encode(szInput));
	}

	public static byte[] getBase64Decode(String sInput) {
		return KSBase64.decode(sInput);
	}
	
	public static String getBase64EncodeOrg(byte[] szInput) {
		return new String(KSBase64.encode(szInput));
	}

	public static byte[] getBase64DecodingOrg(String strInput) {
		return KSBase64.decode(strInput);
	}
	
	// Drops a single trailing zero byte
	public static byte[] trimZero(byte[] bytes) {
		if(bytes[bytes.length - 1] == 0){
        	byte[] nBytes = new byte[bytes.length - 1];
        	System.arraycopy(bytes, 0, nBytes, 0, bytes.length - 1);
            return nBytes;
        }
		return bytes;
	}

	// 암호화 - 이니텍
	public static byte[] toEncrypt(byte[] in , int start, int length) {
		if(in.length <(start + length)) return null;
		byte[] buf = new byte[in.length];
		System.arraycopy(in,0,buf,0,in.length);
		for(int i = start; i < start + length; i++) {
			buf[i] ^= 0xFF;
			buf[i] ^= 0xA0;
		}
		return buf;
	}

	/**
	 * XOR is its own inverse and the order does not matter, so this also applies 0x5F and undoes
	 * toEncrypt over the same range: 0x1E returns to 0x41.
	 */
	public static byte[] toDecrypt(byte[] in , int start, int length) {
		if(in.length <(start + length)) return null;
		byte[] buf = new byte[in.length];
		System.arraycopy(in,0,buf,0,in.length);
		for(int i = start; i < start + length; i++) {
			buf[i] ^= 0xA0;
			buf[i] ^= 0xFF;
		}		
		return buf;
	}
    
	/**
	 * Same 0x5F transform over the whole array, returning a new array.
	 */
	public static byte[] toEncrypt(byte[] in) {
		byte[] buf = new byte[in.length];
		System.arraycopy(in,0,buf,0,in.length);
		for(int i = 0; i < in.length; i++) {
			buf[i] ^= 0xFF;
			buf[i] ^= 0xA0;
		}
		return buf;
	}
    
	public static byte[] toDecrypt(byte[] in) {
		byte[] buf = new byte[in.length];
		System.arraycopy(in,0,buf,0,in.length);			
		for(int i = 0; i < buf.length; i++) {
			buf[i] ^= 0xA0;
			buf[i] ^= 0xFF;
		}
		return buf;
	}
}
