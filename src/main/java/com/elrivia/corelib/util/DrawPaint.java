/*
 * A Paint preset with the app font and no anti-aliasing that also works out vertical text
 * positions and string widths. getTextAlignPos picks one of three private calculators. Each one
 * derives a line offset t from the font metrics and a block height h from text size times line
 * count.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class DrawPaint extends Paint{


	public static final int LEFT   = 0x00;
	public static final int TOP    = 0x01;
	public static final int RIGHT  = 0x02;
	public static final int BOTTOM = 0x03;
	public static final int CENTER = 0x04;

	int m_nVAlign = TOP;
	Context m_oContext;

	public DrawPaint(Context context)
	{
		super();

		m_oContext = context;
		init( context );
	}

	/**
	 * reset() clears every earlier setting, text size included, before the defaults are applied.
	 */
	public void init( Context context ){
		this.reset();
		setAntiAlias(false);
		setTypeface(ResourceManager.getFont());
	}
	@Override
	public void setTextSize(float textSize) {
		// Converting from COMPLEX_UNIT_PX returns the value unchanged, so the size is taken in
		// pixels as given.
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,textSize,m_oContext.getResources().getDisplayMetrics());
		super.setTextSize(textSize);
	}

	public void setAlignVer( int align ){
		m_nVAlign = align;
	}

	/**
	 * LEFT, RIGHT or any other value matches no case and returns 0.
	 */
	public float getTextAlignPos( int align, int len, float height ){
		float top = 0f;

		switch( align ){

		case TOP: top = calTop( len, height ); break;
		case BOTTOM: top = calBottom( len, height ); break;
		case CENTER: top = calCenter( len, height ); break;

		}

		return top;
	}

	private float calTop( int len, float height ){

		FontMetrics font = this.getFontMetrics();
		float h = this.getTextSize() * len;
		// t is half the ascent-to-descent span plus bottom and leading; h is used only if that sum
		// is exactly zero.
		float t = Math.abs( font.descent - font.ascent )/2f + font.bottom + font.leading;

		if( t == 0f ) t = h;

		return t;
	}

	private float calCenter( int len, float height ){


		FontMetrics font = this.getFontMetrics();
		float h = this.getTextSize() * len;

		float t = Math.abs( font.descent - font.ascent )/2f + font.bottom + font.leading;

		if( t == 0f ) t = h;

		// Example: a height of 100, a text size of 20 and one line give 40 plus 0.9 times t.
		return (float)((height - h)/2f + t * 0.9);
	}

	private float calBottom( int len, float height ){

		FontMetrics font = this.getFontMetrics();
		float h = this.getTextSize() * len;
		float t = Math.abs( font.descent - font.ascent )/2f + font.bottom + font.leading;

		if( t == 0f ) t = h;

		// Places the block's last line against the bottom edge, moved up by the gap between top
		// and ascent.
		return height - (h - t) - Math.abs( font.top - font.ascent );
	}

	/**
	 * Sums the per-character widths from getTextWidths; an empty string gives 0.
	 */
	public float getTextWidth( String text ){

		int len = text.length();
		float width = 0f;
		float[] widths = new float[len];

		getTextWidths( text, widths );

		for( int i = 0; i < len; i++ )
			width += widths[i];

		widths = null;
		return width;
	}

}
