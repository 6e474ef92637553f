/*
 * String key constants for link data, grouped as user and account fields, item codes, order
 * fields, host date and working days, device and connection details, and client identifiers. The
 * class has no state or methods, so callers compare against or look up these exact strings. Every
 * key except GWANSIM_IMPORTED starts with an ampersand. The string text often differs from the
 * constant name: ACCOUNT_NO holds "&ACCOUNT", LAST_SCREEN_NO holds "&SCREEN_NO" and ACCOUNT_CTL
 * holds "&CTLACCOUNT". Use the string value, not the constant name, when matching data that comes
 * from outside.
 */
package com.elrivia.corelib.shared.data;

public class LinkDataInfo 
{
	public static final String USER_ID 		= "&USER_ID";
	public static final String LOGIN_TYPE		= "&LOGIN_TYPE";
	public static final String CUST_TYPE       = "&CUST_TYPE";
	public static final String CORP_USER       = "&CORP_USER";
	public static final String USER_CERT_DN    = "&USER_CERT_DN";
	public static final String ACCOUNT_NO 		= "&ACCOUNT";
	public static final String ACCOUNT_PWD		= "&ACCOUNT_PWD";
	public static final String ACCOUNT_NAME 	= "&ACCOUNT_NAME";
	public static final String ACCOUNT_CTL     = "&CTLACCOUNT";
	public static final String STOCK_ITEMCODE 	= "&ITEM_CODE";
		
	public static final String LINK_ITEMCODE_STOCK      	= "&ITEM_STOCK";
	public static final String LINK_ITEMCODE_KOSPI 		= "&ITEM_KOSPI";
	public static final String LINK_ITEMCODE_KOSDAQ 		= "&ITEM_KOSDAQ";
	public static final String LINK_ITEMCODE_ELW       	= "&ITEM_ELW";
	public static final String LINK_ITEMCODE_CFUTURE   	= "&ITEM_CFUTURE";
	public static final String LINK_ITEMCODE_FUTURE    	= "&ITEM_FUTURE";
	public static final String LINK_ITEMCODE_OPTION    	= "&ITEM_OPTION";
	public static final String LINK_ITEMCODE_CMEFUTURE 	= "&ITEM_CMEFUTURE";
	public static final String LINK_ITEMCODE_EUREXOPTION   = "&ITEM_EUREXOPTION";
	public static final String LINK_ITEMCODE_SFUTURE   	= "&ITEM_SFUTURE";
	public static final String LINK_ITEMCODE_OVSFUTURE 	= "&ITEM_OVSFUTURE";
	public static final String LINK_ITEMCODE_KOSPIINDEX 	= "&ITEM_KOSPIINDEX";
	public static final String LINK_ITEMCODE_KOSDAQINDEX 	= "&ITEM_KOSDAQINDEX";
	public static final String LINK_ITEMCODE_BOND 		= "&ITEM_BOND";
		
	public static final String LINK_ACR_ITEM 		= "&ACR_ITEM";
	public static final String LINK_ACR_READY 		= "&ACR_READY";
		
	public static final String ORDER_QUANTITY 	= "&ORDER_QUANTITY";
	public static final String ORDER_PRICE 		= "&ORDER_PRICE";
	public static final String ORDER_TYPE 		= "&ORDER_TYPE";
	public static final String ORDER_PWD 		= "&ORDER_PWD";
	public static final String ORDER_PWD_USER 	= "&ORDER_PWD_USER";
	public static final String ORDER_ENCPWD 	= "&ORDER_ENCPWD";
		
	public static final String GWANSIM_GROUP 	= "&GWANSIM_GROUP";
	/**
	 * This is the only key without the leading ampersand, so any lookup must use the exact text
	 * shown.
	 */
	public static final String GWANSIM_IMPORTED = "GWANSIM_IMPORTED";
		
	public static final String HOST_DATE 				= "&HOST_DATE";
	public static final String HOST_TIME 				= "&HOST_TIME";
	public static final String WORKING_DAY 			= "&WORKING_DAY";
	public static final String PRE_WORKING_DAY 		= "&PRE_WORKING_DAY";
	public static final String PREPRE_WORKING_DAY 	= "&PREPRE_WORKING_DAY";
	public static final String NEXT_WORKING_DAY 		= "&NEXT_WORKING_DAY";
	public static final String NEXTNEXT_WORKING_DAY 	= "&NEXTNEXT_WORKING_DAY";
		
	public static final String APP_SERVER_VERSION      = "&APP_SERVER_VERSION";
	public static final String DEVICE_MODEL     		= "&DEVICE_MODEL"; 

	public static final String CONN_STATE = "&CONN_STATE";
	public static final String LAST_SCREEN_NO 		= "&SCREEN_NO";
	public static final String PREV_SCREEN_NO 		= "&PREV_SCREEN_NO";
	public static final String OS_TYPE 			= "&OS_TYPE";
	public static final String OS_VERSION 		= "&OS_VERSION";

	public static final String CLIENT_IP 			= "&CLIENT_IP";
	public static final String MAC_ADDRESS 		= "&MAC_ADDRESS";
	public static final String MEDIA_TYPE 		= "&MEDIA_TYPE";
	public static final String UNIQ_INFO_1 		= "&UNIQ_INFO_1";
	public static final String UNIQ_INFO_2 		= "&UNIQ_INFO_2";
	
	public static final String CUST_NUM = "&CUST_NUM";
	public static final String PUBLIC_IP = "&PUBLIC_IP";
}
