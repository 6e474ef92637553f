/*
 * A StateListDrawable for checkable controls built from three images: on, off and focus.
 * setDrawable adds all eight state entries, and each other setter first turns resource ids, color
 * ints, image file paths or an array into drawables, falling back to the on image when focus is
 * missing. StateListDrawable draws the first entry whose states match, so the entries must keep
 * their order. A later call appends its entries after the earlier ones, and the earlier ones still
 * match first.
 */
package com.elrivia.corelib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * @file CtlStateDrawable.java
 * @brief CtlStateDrawable 클래스
 */
public class CtlStateDrawable  extends StateListDrawable{
	public static final int NONE = -1;

	private final int m_nStateChecked 		= android.R.attr.state_checked;
	private final int m_nStateFocused 		= android.R.attr.state_focused;
	private final int m_nStatePressed 		= android.R.attr.state_pressed;
	private final int m_nStateWindowFocused = android.R.attr.state_window_focused;

	/**
	 * Window-unfocused entries come first, so while the window lacks focus only the checked state
	 * decides. With focus, a press shows on even when unchecked, then focus shows the focus image,
	 * and then the checked state decides.
	 */
	public void setDrawable(Drawable on, Drawable off, Drawable focus )
	{
		// Focus falls back to the caller's on before on is replaced, so if both are null each ends
		// up as its own transparent drawable.
		if ( focus == null )	focus = on;
		if ( on == null ) 	on = new ColorDrawable( Color.TRANSPARENT );
		if ( off == null )	off	= new ColorDrawable( Color.TRANSPARENT );
		if ( focus == null )	focus = new ColorDrawable( Color.TRANSPARENT );

		addState(new int[] { m_nStateChecked, -m_nStateWindowFocused }, on);
		addState(new int[] { -m_nStateChecked, -m_nStateWindowFocused }, off);
		addState(new int[] { m_nStateChecked, m_nStatePressed }, on);
		addState(new int[] { -m_nStateChecked, m_nStatePressed }, on);
		addState(new int[] { m_nStateChecked, m_nStateFocused }, focus);
		addState(new int[] { -m_nStateChecked, m_nStateFocused }, focus);
		addState(new int[] { m_nStateChecked }, on);
		addState(new int[] { -m_nStateChecked }, off);
	}

	public void setResource(Resources res, int on, int off, int focus )
	{
		// NONE reuses the on resource id, so getDrawable loads that resource twice into separate
		// drawables.
		if ( focus == NONE )	focus = on;
		setDrawable( res.getDrawable(on), res.getDrawable(off), res.getDrawable(focus) );
	}

	public void setResourceColor(Resources res, int on, int off, int focus )
	{
		Drawable drawOn = new ColorDrawable(on);
		Drawable drawOff = new ColorDrawable(off);
		Drawable drawFoc;
		// NONE is -1, the same int as opaque white, so a white focus color also takes this branch
		// and shows the on color.
		if ( focus == NONE ) {
			focus = on;
			drawFoc = drawOn;
		} else {
			drawFoc = new ColorDrawable(focus);
		}

		setDrawable( drawOn, drawOff, drawFoc );
	}

	public void setDrawablePath(String on, String off, String focus )
	{
		Bitmap bm[] 		= new Bitmap[3];
		Drawable drawable[] = new Drawable[3];

		// BitmapFactory.decodeFile returns null for a path it cannot decode. The on and off
		// drawables are still built around a null bitmap, and only a missing focus image falls
		// back to on.
		bm[0] = BitmapFactory.decodeFile(on);
		bm[1] = BitmapFactory.decodeFile(off);
		bm[2] = BitmapFactory.decodeFile(focus);

		drawable[0] = new BitmapDrawable(bm[0]);
		drawable[1] = new BitmapDrawable(bm[1]);
		drawable[2] = new BitmapDrawable(bm[2]);
		if( bm[2] == null )
		{
			drawable[2] = drawable[0];
		}

		setDrawable( drawable[0], drawable[1], drawable[2] );
	}

	/**
	 * Reads indices 0 to 2, so the array needs at least three paths.
	 */
	public void setDrawablePath(String[] filePaths )
	{
		Bitmap bm[] 		= new Bitmap[3];
		Drawable drawable[] = new Drawable[3];

		bm[0] = BitmapFactory.decodeFile(filePaths[0]);
		bm[1] = BitmapFactory.decodeFile(filePaths[1]);
		bm[2] = BitmapFactory.decodeFile(filePaths[2]);

		drawable[0] = new BitmapDrawable(bm[0]);
		drawable[1] = new BitmapDrawable(bm[1]);
		drawable[2] = new BitmapDrawable(bm[2]);
		if( bm[2] == null )
		{
			drawable[2] = drawable[0];
		}

		setDrawable( drawable[0], drawable[1], drawable[2] );
	}
	
	/**
	 * The focus fallback is written back into the caller's array.
	 */
	public void setDrawable( Drawable[] drawableArr )
	{
		if( drawableArr[2] == null )
		{
			drawableArr[2] = drawableArr[0];
		}

		setDrawable( drawableArr[0], drawableArr[1], drawableArr[2] );
	}
}
