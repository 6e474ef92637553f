/*
 * Bit and byte constants for display attributes; the class holds no state or methods. ATTR_USE is
 * the top bit, and the seven COLOR_ values fill the three bits under COLOR_MASK.
 */
package com.elrivia.corelib.shared.data;

public class DataAttr 
{
	public static final byte ATTR_USE	= (byte)0x80;
	
	public static final byte COLOR_MASK			=	(byte)0x70;
	
	public static final byte COLOR_BLACK		=	(byte)0x10;
	public static final byte COLOR_BLUE			=	(byte)0x20;
	public static final byte COLOR_RED			=	(byte)0x30;
	public static final byte COLOR_GREEN		=	(byte)0x40;
	public static final byte COLOR_BROWN		=	(byte)0x50;
	public static final byte COLOR_CYAN			=	(byte)0x60;
	/**
	 * Equal to COLOR_MASK itself, so masking any attribute byte with COLOR_MASK gives a value from
	 * 0x00 to 0x70.
	 */
	public static final byte COLOR_LIGHTRED	=	(byte)0x70;

	public static final byte REVERSE		=	(byte)0x02;

	/**
	 * The BC_ and TR_ values are whole byte codes, not fields under COLOR_MASK; BC_ATTR_NONE has
	 * the same value as COLOR_BLUE.
	 */
	public static final byte BC_ATTR_NONE		=	(byte)0x20;
	public static final byte BC_COLOR_REVERSE_RED =	0x0031;
	public static final byte BC_COLOR_RED       =	0x0032;
	public static final byte BC_COLOR_GREEN     =	0x0033;
	public static final byte BC_COLOR_REVERSE_BLUE = 0x0034;
	public static final byte BC_COLOR_BLUE      =	0x0035;
	
	public static final byte TR_ATTR_NONE		=	0x0020;
	/**
	 * These three have the high bit set, so they also match ATTR_USE when tested as bits.
	 */
	public static final byte TR_COLOR_BLUE      =	(byte)0xA0;
	public static final byte TR_COLOR_RED       =	(byte)0xB0;
	public static final byte TR_COLOR_GREEN     =	(byte)0xC0;
	public static final byte TR_COLOR_GREEN2    =	0x0038;


}
