/*
 * Static helpers shared through global fields: display scaling, parsing of colors, numbers, dates
 * and Korean search text, .ini and .dat settings files, and screen capture. initDisplayInfo must
 * run first, because it stores the activity and measures the visible frame to fill the handset,
 * screen, status bar and density fields. calcResize, calcUnResize, PixelFromDip and the size
 * getters read those fields, so any call made before it sees the built-in defaults.
 * getScreenOrientation keeps g_isDisplayLandscape current, and isLandscape re-runs it on every
 * call. The capture methods snapshot the view registered with setIMainView into g_oBitmap, which
 * saveCapture writes out and releases.
 */
package com.elrivia.corelib.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mvigs.engine.util.MVUtil;
import com.elrivia.corelib.baseintrf.BaseActivity;
import com.elrivia.corelib.baseintrf.IMainViewInterface;
import com.elrivia.corelib.shared.data.SessionInfo;
import com.elrivia.corelib.util.Display.DisplayDefine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import net.midou.lib.__Hexa;
import net.midou.lib.__Memory;
import net.midou.lib.__String;

public class Util extends MVUtil {

	/**
	 * These two values serve as both the type argument (which axis to scale) and the mode argument
	 * (which orientation's screen and form sizes to use) of the calcResize family.
	 */
	final static public int VERTICAL		= 0;
	final static public int HORIZONTAL	= 1;

	final static public int DEFAULTALPHA	= 255;

	/**
	 * Hold the built-in defaults until initDisplayInfo overwrites them with the real
	 * DisplayMetrics density, so PixelFromDip and DipFromPixel give different results before and
	 * after initialization.
	 */
	static public float g_fDisplayDensity = 240;
	static public float g_fScaledDensity = 240;

	/**
	 * Reference density factor used by DipFromPixel and PixelFromDip alongside g_fDisplayDensity.
	 */
	static public float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

	/**
	 * Only getScreenOrientation writes this flag, so it is only as current as the last call to
	 * that method (or to isLandscape, which calls it).
	 */
	private static boolean g_isDisplayLandscape = false;

	/**
	 * Measured usable area of the device in each orientation, filled by initDisplayInfo;
	 * calcUnResize and the density getters divide by these values.
	 */
	static public int g_nHandsetVertWidth = 540;
	static public int g_nHandsetVertHeight = 922;

	static public int g_nHandsetHorzWidth = 960;
	static public int g_nHandsetHorzHeight = 502;

	/**
	 * Design-time form sizes set by setFormScaleInfo; every calcResize variant divides by them, so
	 * they must be non-zero.
	 */
	static public int g_nFormVertWidth = 320;
	static public int g_nFormVertHeight = 460;

	static public int g_nFormHorzWidth = 480;
	static public int g_nFormHorzHeight = 300;

	/**
	 * Portrait width divided by portrait height, recomputed by initDisplayInfo; with the defaults
	 * it is 540/922, about 0.586.
	 */
	static public float g_fDispScreenRatio = 0.5625f;

	static public int g_nDispScreenVertWidth = 540;
	static public int g_nDispScreenVertHeight = 922;

	static public int g_nDispScreenHorzWidth = 960;
	static public int g_nDispScreenHorzHeight = 502;

	/**
	 * Scale factor derived in initDisplayInfo from the screen width and aspect ratio relative to
	 * the DisplayDefine standards.
	 */
	static public float g_fFontMagnification = 1.0f;

	static final public int DPI_STATUSBAR_HEIGHT_L = 19;
	static final public int DPI_STATUSBAR_HEIGHT_M = 25;
	static final public int DPI_STATUSBAR_HEIGHT_H = 38;

	/**
	 * Written by initDisplayInfo or setStatusBarHeight and added back in when the other
	 * orientation's size is derived and in GetPopupFullHeight.
	 */
	static public int g_nStatusBarHeight = DPI_STATUSBAR_HEIGHT_H;

	/**
	 * Shared read cursor for getNextIntValue; one parse must finish before another starts, because
	 * every call advances this single static offset.
	 */
	static public int g_nNextOffset = 0;

	/**
	 * Total PSS from the previous LogMemory call, kept so the next call can flag a jump.
	 */
	static public int g_nLastMemory = 0;

	/**
	 * Set by initDisplayInfo or setMainActivity; getScreenOrientation and the file helpers
	 * dereference it, so it must be set before they run.
	 */
	static public Activity g_MainActivity = null;
	static public IMainViewInterface g_MainViewInterface = null;
	/**
	 * Holds the bitmap made by captureScreen until saveCapture writes it and recycles it.
	 */
	static public Bitmap g_oBitmap = null;

	/**
	 * 일반적인 Statusbar의 높이를 반환. 
	 * @return Statusbar의 높이
	 */
	static public int getNormalStatusBarSize (Activity activity)
	{
		// Chooses a fixed status bar size by density bucket, for use when the measured height is
		// unusable; any density other than low, medium or high falls back to the medium value.
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		int statusBarHeight = 0;
		
		switch (displayMetrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				statusBarHeight = DPI_STATUSBAR_HEIGHT_L;
				break;
				
			case DisplayMetrics.DENSITY_MEDIUM:
				statusBarHeight = DPI_STATUSBAR_HEIGHT_M;
				break;
					
			case DisplayMetrics.DENSITY_HIGH:
				statusBarHeight = DPI_STATUSBAR_HEIGHT_H;
				break;
				
			default:
				statusBarHeight = DPI_STATUSBAR_HEIGHT_M;
				break;
		}

		// The bucket value is passed through PixelFromDip, which divides by g_fDisplayDensity;
		// initDisplayInfo sets that density before it calls here. For example, at high density
		// with a density of 3.0, 38 becomes 38 / 3.0 * 1.5 = 19.
		return PixelFromDip(statusBarHeight);
	}

	/**
	 * 디스플레이 정보를 구함.
	 */
	static public void initDisplayInfo (BaseActivity activity) {
		// Stored first, because getScreenOrientation on the next line reads the display through
		// g_MainActivity.
		g_MainActivity = activity;
		
		getScreenOrientation ();
		
		Rect rect = new Rect();
		Window window = activity.getWindow();
		// The visible frame excludes system decorations, so its height is smaller than the raw
		// display height by the status bar.
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int nDispWidth = display.getWidth();
		int nDispHeight = display.getHeight();
		
		// Set before the status bar fallback below, because getNormalStatusBarSize converts
		// through PixelFromDip, which reads this density.
		g_fDisplayDensity = activity.getResources().getDisplayMetrics().density;
		g_fScaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
		
		// Status bar height is the raw display height minus the visible frame height; for example,
		// a display of 960 and a frame of 922 give 38.
		int nStatusBar = nDispHeight - rect.height();

		g_nStatusBarHeight = nStatusBar;
		// A zero difference means the frame reported the whole display, so the density-based
		// estimate is used instead.
		if(g_nStatusBarHeight == 0)
			g_nStatusBarHeight = getNormalStatusBarSize (activity);
		else if( g_nStatusBarHeight < 0 ) {
			// A negative difference means the frame is larger than the display. The medium
			// constant is used, and the rect is reset to the full display size so the sizes
			// derived below stay within the screen.
			g_nStatusBarHeight = DPI_STATUSBAR_HEIGHT_M;

			// 넘어온 위치 정보가 정상이 아니므로, 보정을 실시한다.
			int nContentHeight = nDispHeight;
			int nContentWidth = nDispWidth;
			rect.bottom = rect.top + nContentHeight;
			rect.right = rect.left + nContentWidth;
		}

		TRACE.d("ETC", "initDisplayInfo top:" + rect.top +"  bottom:"+ rect.bottom +"  width:" + rect.width()+"  height:" + rect.height()+"  "+nDispWidth);

		// Only the current orientation is measured. The other orientation is derived by swapping
		// width and height and moving the status bar from one axis to the other.
		if(g_isDisplayLandscape) { 
			g_nDispScreenHorzWidth = g_nHandsetHorzWidth = rect.width();
			g_nDispScreenHorzHeight = g_nHandsetHorzHeight = rect.height();
			g_nDispScreenVertWidth = g_nHandsetVertWidth = rect.height() + g_nStatusBarHeight;
			g_nDispScreenVertHeight = g_nHandsetVertHeight = rect.width() - g_nStatusBarHeight;
		} else { // 단말 해상도 구분, 퍼센티지 계산
			// Example in portrait: a frame of 540x922 with a 38-pixel status bar gives a landscape
			// width of 922+38=960 and a landscape height of 540-38=502, matching the field
			// defaults.
			g_nDispScreenVertWidth = g_nHandsetVertWidth = rect.width();
			g_nDispScreenVertHeight = g_nHandsetVertHeight = rect.height();
			g_nDispScreenHorzWidth = g_nHandsetHorzWidth = rect.height() + g_nStatusBarHeight;
			g_nDispScreenHorzHeight = g_nHandsetHorzHeight = rect.width() - g_nStatusBarHeight;
		}
		
		// The ratio always uses the portrait figures, whichever orientation is current, so the two
		// font formulas below get the same ratio.
		g_fDispScreenRatio = (float)g_nDispScreenVertWidth/(float)g_nDispScreenVertHeight;			

		// In landscape the ratio is divided by the standard ratio, and in portrait the standard
		// ratio is divided by it, so each branch compares the screen to the standard in opposite
		// directions.
		if(g_isDisplayLandscape) {
			g_fFontMagnification = ((((float)g_nDispScreenHorzWidth / (float)DisplayDefine.STANDARD_HEIGHT) * (g_fDispScreenRatio/DisplayDefine.STANDARD_RATIO)));
		} else {
			g_fFontMagnification = ((((float)g_nDispScreenVertWidth / (float)DisplayDefine.STANDARD_WIDTH) * (DisplayDefine.STANDARD_RATIO/g_fDispScreenRatio)));
		}
	}

	/**
	 * IMainView 저장
	 * @param intrf	저장할 IMainView
	 */
	public static void setIMainView(IMainViewInterface intrf) {
		g_MainViewInterface = intrf;
	}

	/**
	 * IMainView 반환
	 */
	public static IMainViewInterface getIMainView() {
		return g_MainViewInterface;
	}

	/**
	 * 화면 사이즈 구함
	 */
	public static Rect getMainGlobalVisibleRect () {
		Rect rect = new Rect();
		
		// setIMainView must have been called with a view-holding interface first; the rect is
		// filled in screen coordinates by the framework call.
		g_MainViewInterface.getView().getGlobalVisibleRect(rect);
		
		return rect;
	}		
	/**
	 * 폼 초기화 정보를 설정함
	 */
	static public void setFormScaleInfo (int nVertWidth, int nVertHeight, int nHorzWidth, int nHorzHeight) {
		// These sizes become the denominators in calcResize and the numerators in calcUnResize, so
		// they define the coordinate space that layout values are written in.
		g_nFormVertWidth = nVertWidth;
		g_nFormVertHeight = nVertHeight;

		g_nFormHorzWidth = nHorzWidth;
		g_nFormHorzHeight = nHorzHeight;
	}

	static public void setStatusBarHeight (int nHeight) {
		g_nStatusBarHeight = nHeight;
	}
	
	static public Activity getMainActivity () {
		return g_MainActivity;
	}

	static public void setMainActivity (Activity activity) {
		g_MainActivity = activity;
	}

	/**
	 * 디스플레이 방향이 가로인지 세로인지 판별
	 */
	public static boolean isLandscape () {
		// Re-queries the display on every call instead of trusting the cached flag, so it follows
		// rotations that happened after initDisplayInfo.
		getScreenOrientation ();
		return g_isDisplayLandscape;
	}
	/**
	 * 디스플레이 설정에 맞는 핸드셋 넓이 반환
	 */
	static public int GetHandsetWidth () {
		return GetHandsetWidth (isLandscape());
	}
	/**
	 * The overload without a parameter passes isLandscape(); this overload reads the cached
	 * handset fields only.
	 */
	static public int GetHandsetWidth (boolean bLandscape) {
		if(bLandscape)
			return g_nHandsetHorzWidth;
		
		return g_nHandsetVertWidth;
	}

	/**
	 * 디스플레이 설정에 맞는 핸드셋 높이 반환
	 */
	static public int GetHandsetHeight () {
		return GetHandsetHeight (isLandscape());
	}
	static public int GetHandsetHeight (boolean bLandscape) {
		if(bLandscape)
			return g_nHandsetHorzHeight;
		
		return g_nHandsetVertHeight;
	}

	/**
	 * 디스플레이 설정에 맞는 화면 넓이 반환
	 */
	static public int GetScreenWidth (boolean bLandscape) {
		if(bLandscape)
			return g_nDispScreenHorzWidth;

		return g_nDispScreenVertWidth;		
	}

	/**
	 * 디스플레이 설정에 맞는 화면 높이 반환
	 */
	static public int GetScreenHeight (boolean bLandscape) {
		if(bLandscape)
			return g_nDispScreenHorzHeight;

		return g_nDispScreenVertHeight;		
	}

	/**
	 * 디스플레이 설정에 맞는 statusbar 높이 포함한 화면 높이 반환
	 */
	static public int GetPopupFullHeight (boolean bLandscape) {
		// Returns the usable height plus the status bar; in portrait with the defaults this is
		// 922+38=960.
		if(bLandscape)
			return g_nHandsetHorzHeight + g_nStatusBarHeight;

		return g_nHandsetVertHeight + g_nStatusBarHeight;
	}

	// 액티비티 화면의 높이/넓이를 상태바, 시스템바 높이를 고려하여 계산
	public static int GetActivityScreenSize(Activity act,boolean bHeight,boolean bLandScape)
	{
		WindowManager wm = act.getWindowManager();
		android.view.Display display = wm.getDefaultDisplay();
		Window window = act.getWindow();
		// The content view's height is zero until layout has run, which would make
		// nStatusBarHeight the whole display height, so this should be called after the first
		// layout pass.
		int nContentHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight();
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		wm.getDefaultDisplay ().getMetrics(outMetrics);
		int nRet = 0;

		// The difference between the raw display height and the content view height stands in for
		// the status bar height here.
		int nStatusBarHeight = display.getHeight() - nContentHeight;
		// Fixed pixel allowance for the bottom system bar, used when the vertical dpi is not a
		// multiple of 160.
		int nSystemBar = 48;  // 하단 시스템 바 높이

		// A zero remainder (for example a ydpi of 160, 320 or 480) selects the status-bar-based
		// figures below; any other value selects the fixed system bar allowance.
		float fCheckScale = (outMetrics.ydpi%160);       // ydpi 가 160 의 배수인지 검사

		// In landscape, height and width come from the display's height and width; the portrait
		// branch below reads them from width and height the other way round.
		if(bLandScape)
		{
			if(bHeight)
			{
				if(fCheckScale == 0)
					nRet = display.getHeight()-  nStatusBarHeight;
				else
					nRet = display.getHeight()- nSystemBar;
			}
			else 
			{
				if(fCheckScale == 0)
					nRet = display.getWidth();
				else
					nRet = display.getWidth()+ nSystemBar;
			}
		}
		else
		{
			if(bHeight)
			{
				if(fCheckScale == 0)
					nRet = display.getWidth() - nStatusBarHeight;
				else
					nRet = display.getWidth()- nSystemBar;

			}
			else 
			{
				if(fCheckScale == 0)
					nRet = display.getHeight();
				else
					nRet = display.getHeight()+ nSystemBar;
			}
		}

		return nRet;
	}

	/**
	 * 폼 크기 대비 비율을 화면 pixel 값으로 환산
	 * @param size 변경 원본 단위
	 * @param type 0=세로, 1=가로
	 * @return 변경된 pixel
	 */
	static public int calcResize (String size, int type)
	{
		// 디스플레이 방향에 따라 변경처리
		if(isLandscape()) 
			return calcResize(Integer.parseInt(size), type, HORIZONTAL);

		// The mode is chosen from the current orientation. The int and float overloads without a
		// mode always use VERTICAL instead. Integer.parseInt sits outside the try below, so a
		// non-numeric size throws NumberFormatException to the caller.
		return calcResize(Integer.parseInt(size), type, VERTICAL);
	}

	/**
	 * The caller picks the mode explicitly; the parsed int widens to the float overload.
	 */
	static public int calcResize (String size, int type, int mode)
	{
		return calcResize(Integer.parseInt(size), type, mode);
	}
	/**
	 * Parses with __String.tofloat so that fractional form values keep their precision through the
	 * float scaling.
	 */
	static public float calcFloatResize (String size, int type, int mode)
	{
		return calcFloatResize(__String.tofloat(size), type, mode);
	}

	/**
	 * 폼 크기 대비 비율을 화면 pixel 값으로 환산
	 * @param size 변경 원본 단위
	 * @param type 0=세로, 1=가로
	 * @return 변경된 pixel
	 */
	static public int calcResize (int size, int type)
	{
		// Widens to the float overload with portrait screen and form sizes, whatever the current
		// orientation.
		return calcResize(size, type, VERTICAL);
	}

	static public float calcFloatResize (float size, int type)
	{
		return calcFloatResize(size, type, VERTICAL);
	}

	/**
	 * 폼 크기 대비 비율을 화면 pixel 값으로 환산
	 * @param size		변경 원본 단위
	 * @param type		0=세로, 1=가로
	 * @param mode		0=세로 화면 기준, 1=가로 화면 기준
	 * @return	변경된 pixel
	 */
	static public int calcResize (float size, int type, int mode)
	{
		// Maps a form-space size to screen pixels as size * screen / form, rounded to the nearest
		// pixel. Example: portrait, type VERTICAL, screen 922, form 460, size 100 gives
		// round(92200/460) = round(200.43) = 200.
		int resize = 0;

		try
		{
			// mode selects which orientation's screen and form pair is used; type selects the
			// height pair (VERTICAL) or the width pair (anything else).
			if(mode == VERTICAL)
			{
				if (type == VERTICAL)
				{
					// The product is computed in float because size is float, so a zero form size
					// gives an infinite quotient rather than an ArithmeticException.
					resize = (int)Math.round((g_nDispScreenVertHeight * size) / g_nFormVertHeight);
				}
				else
				{
					resize = (int)Math.round((g_nDispScreenVertWidth * size) / g_nFormVertWidth);
				}
			}
			else
			{
				if (type == VERTICAL)
				{
					resize = (int)Math.round((g_nDispScreenHorzHeight * size) / g_nFormHorzHeight);
				}
				else
				{
					resize = (int)Math.round((g_nDispScreenHorzWidth * size) / g_nFormHorzWidth);
				}

			}
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}

	static public int calcMainResize (int size, int type)
	{
		return calcMainResize(size, type, VERTICAL);
	}

	static public int calcMainResize (int size, int type, int mode)
	{
		// Same mapping as calcResize, but it truncates instead of rounding. With screen 922, form
		// 460 and size 115 the exact value is 230.5, which gives 230 here against 231 from
		// calcResize.
		int resize = 0;

		try
		{
			if(mode == VERTICAL)
			{
				if (type == VERTICAL)
				{
					// The cast to float makes the division fractional before truncation, so the
					// result is not an integer division of the product.
					resize = (int)(((float)g_nDispScreenVertHeight * size) / g_nFormVertHeight);
				}
				else
				{
					resize = (int)(((float)g_nDispScreenVertWidth * size) / g_nFormVertWidth);
				}
			}
			else
			{
				if (type == VERTICAL)
				{
					resize = (int)(((float)g_nDispScreenHorzHeight * size) / g_nFormHorzHeight);
				}
				else
				{
					resize = (int)(((float)g_nDispScreenHorzWidth * size) / g_nFormHorzWidth);
				}

			}
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}

	/**
	 * 폼 크기 대비 비율을 화면 pixel 값으로 환산
	 * @param size		변경 원본 단위
	 * @param type		0=세로, 1=가로
	 * @return	변경된 pixel
	 */
	static public float calcFloatResize (float size, int type, int mode)
	{
		// Float result with no rounding, for callers that need sub-pixel sizes; for example, size
		// 1 with screen 922 and form 460 gives about 2.004.
		float resize = 0;

		try
		{
			if(mode == VERTICAL)
			{
				if (type == VERTICAL)
				{
					resize = (g_nDispScreenVertHeight * size) / g_nFormVertHeight;
				}
				else
				{
					resize = (g_nDispScreenVertWidth * size) / g_nFormVertWidth;
				}
			}
			else
			{
				if (type == VERTICAL)
				{
					resize = (g_nDispScreenHorzHeight * size) / g_nFormHorzHeight;
				}
				else
				{
					resize = (g_nDispScreenHorzWidth * size) / g_nFormHorzWidth;
				}

			}				
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}

	static public int calcUnResize (int size, int type)
	{
		// The reverse of calcResize, in integer arithmetic, always against the portrait handset
		// size rather than the current screen. Example: form 460, handset 922, size 200 gives
		// 92000/922 = 99 after integer division.
		int resize = 0;
		try
		{
			// A zero handset size throws ArithmeticException in this integer division; the catch
			// turns it into 0.
			if (type == VERTICAL)
				resize = ((g_nFormVertHeight * size) / g_nHandsetVertHeight);
			else
				resize = ((g_nFormVertWidth * size) / g_nHandsetVertWidth);
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}
	//min 0.5
	static public float calcUnResize (float size, int type)
	{
		// Adds 0.5 before scaling and truncates through the int cast, so the float result is
		// always a whole number. Example: form 460, handset 922, size 200 gives 460*200.5/922,
		// about 100.03, which becomes 100.
		float resize = 0;
		try
		{
			if (type == VERTICAL)
				resize = ((int)(((((float)g_nFormVertHeight * (size+0.5))) / (float)g_nHandsetVertHeight)));
			else
				resize = ((int)(((((float)g_nFormVertWidth * (size+0.5))) / (float)g_nHandsetVertWidth)));
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}

	static public float calcUnResize (float size, int type, int mode)
	{
		float resize = 0;
		try
		{
			// Exact inverse of calcResize for the given mode, using the same screen and form pairs
			// and rounding to a whole number returned as float.
			if(mode == VERTICAL)
			{
				if (type == VERTICAL)
					resize = (int)Math.round((g_nFormVertHeight * size) / g_nDispScreenVertHeight);
				else
					resize = (int)Math.round((g_nFormVertWidth * size) / g_nDispScreenVertWidth);
			}
			else
			{
				if (type == VERTICAL)
					resize = (int)Math.round((g_nFormHorzHeight * size) / g_nDispScreenHorzHeight);
				else
					resize = (int)Math.round((g_nFormHorzWidth * size) / g_nDispScreenHorzWidth);
			}
		} catch (Exception e) {
			resize = 0;
			e.printStackTrace();
		}

		return resize;
	}

	static public int calcUnResizeH (int size)
	{
		// HORIZONTAL reaches the width branch of calcUnResize, which still uses the portrait form
		// and handset widths.
		return calcUnResize(size, HORIZONTAL);
	}

	static public float calcUnResizeH (float size)
	{
		return calcUnResize(size, HORIZONTAL);
	}

	static public int calcUnResizeV (int size)
	{
		return calcUnResize(size, VERTICAL);
	}

	static public float calcUnResizeV (float size)
	{
		return calcUnResize(size, VERTICAL);
	}

	/**
	 * pixel 값을 dpi 값으로 환산
	 * @param pixel		변경 원본 단위
	 * @return	변경된 dpi
	 */
	static public int DipFromPixel (float pixel)
	{
		// Divides by the 1.5 reference factor and multiplies by the device density; for example,
		// 30 pixels at a density of 3.0 gives 30/1.5*3.0 = 60.
		return (int) ((pixel / DEFAULT_HDIP_DENSITY_SCALE)* g_fDisplayDensity);
	}

	/**
	 * dpi 값을 Pixel 값으로 환산
	 * @param dip		변경 원본 단위
	 * @return	변경된 Pixel
	 */
	static public int PixelFromDip (int dip)
	{
		// The inverse of DipFromPixel: the value is divided by the device density and multiplied
		// by 1.5, then truncated.
		return (int) ((dip / g_fDisplayDensity)* DEFAULT_HDIP_DENSITY_SCALE);
	}

	/**
	 * px 값을 화면 density 로 나눈 값으로 변환
	 */
	static public float	SpFromPixel(float px){
		// Divides by density, not by scaledDensity, so the user's font scale setting does not
		// affect the result.
		return px / g_fDisplayDensity;
	}

	/**
	 * int 값의 하위 1바이트를 반환
	 * @param data 대상 값
	 * @return	하위 1바이트
	 */
	static public byte getAttrByte (int data)
	{
		// Keeps bits 0 to 7; the byte cast is signed, so an input of 0x1FF yields -1.
		byte retVal = (byte) (data >>> 0 & 0x000000FF);
		return retVal;
	}

	static public int getInt(char value) {
		// No range check: a digit character gives 0 to 9, and any other character gives its code
		// point offset from '0'.
		return value - '0';
	}

	public static int getInt(String value) {
		return Integer.parseInt(value);
	}

	public static int getIntX2(String value) {
		// Parses and then doubles by shifting left one bit; "5" gives 10.
		return Integer.parseInt(value) << 1;
	}

	public static int makeColor ( int nAlpha, char[] bytes, int nPos ) {
		// Reads a "key:RRRGGGBBB" style entry from a '\0'-terminated array starting at nPos. The
		// array must contain ':' or '\0' after nPos, or the scanning loops below run past its end.
		int nColorValue = 0;

		while (bytes[nPos] == ' ') nPos++;
		// Leading spaces are skipped first, so the key runs from the first non-space character to
		// the next ':' or '\0'.
		final int nStart = nPos;
		while (bytes[nPos] != ':' && bytes[nPos] != '\0') nPos++;

		int nColorKey = getInteger(bytes, nStart, nPos - nStart);
		// A positive key is looked up in ResourceManager. A non-zero result keeps its RGB but
		// takes the caller's alpha; a zero result falls through to the text after the colon.
		if ( 0 < nColorKey ) {
			nColorValue = ResourceManager.getColor(nColorKey);

			if ( 0 != nColorValue ) {
				return Color.argb(nAlpha, Color.red(nColorValue), Color.green(nColorValue), Color.blue(nColorValue));
			}
		} else if ( -1 == nColorKey ) {
			// A key of -1 means no color, and 0 is returned without reading the rest.
			return 0;
		}

		// A key with no ':' part gives 0 when the lookup found nothing.
		if (bytes[nPos] == '\0') {
			return 0;
		}

		// Steps over the ':' so the user color text starts at the next character.
		nPos++;
		int nStart2 = nPos;
		while (bytes[nPos] != '\0') nPos++;
		String sUserColor = new String(bytes, nStart2, nPos - nStart2); 

		// Nine or more characters are read as three 3-digit decimal fields; "255128000" gives
		// r=255, g=128 and b=0 with the given alpha.
		if (sUserColor.length() >= 3*3 ) {
			int r = Integer.parseInt(sUserColor.substring(0, 3));
			int g = Integer.parseInt(sUserColor.substring(3, 6));
			int b = Integer.parseInt(sUserColor.substring(6, 9));
			nColorValue = Color.argb(nAlpha, r, g, b);
		} else if (sUserColor.length() >= 6 ) {
			// Six to eight characters go to Color.parseColor, which keeps any alpha in the string
			// and ignores nAlpha; text it cannot parse throws IllegalArgumentException.
			nColorValue = Color.parseColor(sUserColor);
		} else {
			// Fewer than six characters fall back to opaque-style white at the given alpha.
			nColorValue = Color.argb(nAlpha, 255, 255, 255);
		}

		return nColorValue;
	}
	public static int makeColor (int alpha, String color )
	{
		int colorValue = 0;
		// Null or empty input gives 0 before any parsing.
		if ( null == color || 0 >= color.length() ) {
			return 0;
		}

		char[] charsColor = color.toCharArray();
		final int charsColorLength = charsColor.length;
		// A positive result from __Memory.search is taken as the position of the ':' separator; a
		// separator at index 0 goes down the no-separator path.
		int findSeperator = __Memory.search(charsColor, 0, ':');

		// With a separator, exactly nine characters must follow it for the RGB fallback; any other
		// length returns 0.
		if ( 0 < findSeperator )
		{
			// 색상 키와 RGB가 설정되어 있음

			int colorKey = __String.toint_se(charsColor, 0, findSeperator - 1 );
			// Key 0 means the color is given only by the nine digits after the colon;
			// "0:000128255" gives r=0, g=128 and b=255.
			if ( 0 == colorKey ) 
			{
				if ( (9 == charsColorLength - findSeperator - 1) )
				{
					int r = __String.toint(charsColor, findSeperator + 1 + 0, 3);
					int g = __String.toint(charsColor, findSeperator + 1 + 3, 3);
					int b = __String.toint(charsColor, findSeperator + 1 + 6, 3);

					colorValue = Color.argb(alpha, r, g, b);
				}
				else
				{
					// color 문자열이 포맷에맞지 않음
					return 0;
				}
			}
			else if ( 0 < colorKey )
			{
				// A positive key takes the resource color with the caller's alpha applied, and
				// falls back to the digits after the colon only when the resource lookup yields 0.
				colorValue = ResourceManager.getColor(colorKey);

				if ( 0 != colorValue )
				{
					colorValue = Color.argb(alpha, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
				}
				else if ( (9 == charsColorLength - findSeperator - 1) )
				{
					int r = __String.toint(charsColor, findSeperator + 1 + 0, 3);
					int g = __String.toint(charsColor, findSeperator + 1 + 3, 3);
					int b = __String.toint(charsColor, findSeperator + 1 + 6, 3);

					colorValue = Color.argb(alpha, r, g, b);
				}
				else
				{
					return 0;
				}
			}
			else if ( (9 == charsColorLength - findSeperator - 1) )
			{
				// A negative key skips the resource lookup and uses the digits directly.
				int r = __String.toint(charsColor, findSeperator + 1 + 0, 3);
				int g = __String.toint(charsColor, findSeperator + 1 + 3, 3);
				int b = __String.toint(charsColor, findSeperator + 1 + 6, 3);

				colorValue = Color.argb(alpha, r, g, b);
			}
			else
			{
				return 0;
			}
		}
		else
		{
			// Without a separator, exactly nine characters are read as decimal RGB, six to eight
			// or ten or more go to Color.parseColor, and shorter strings are treated as a resource
			// key.
			if ( 9 == charsColorLength )
			{
				int r = __String.toint(charsColor, 0, 3);
				int g = __String.toint(charsColor, 3, 3);
				int b = __String.toint(charsColor, 6, 3);

				colorValue = Color.argb(alpha, r, g, b);
			} 
			else if ( 6 <= charsColorLength )
			{
				// Color.parseColor keeps the alpha written in the string, so the alpha argument is
				// not applied on this path.
				colorValue = Color.parseColor(color);
			}
			else
			{
				// A short numeric string is a resource key; if the lookup gives 0, 0 is returned
				// without applying alpha.
				int colorKey = __String.toint(charsColor); 
				colorValue = ResourceManager.getColor(colorKey);

				if ( 0 != colorValue )
				{
					colorValue = Color.argb(alpha, Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
				}
			}
		}

		return colorValue;
	}
	public static int makeColor (char[] bytes, int nPos )
	{
		return makeColor(DEFAULTALPHA, bytes, nPos);
	}

	public static int makeColor(String color)
	{
		// Empty text gives 0 here rather than reaching the parsers.
		if ( color == null || color.equals("") )
		{
			return 0;
		}

		// "-1" is the no-color marker and gives 0, matching the -1 key in the char[] overload.
		if (color.equals("-1")) return 0;

		return makeColor(DEFAULTALPHA, color);
	}

	public static int makeColor(String alpha, String color) {
		if ( color == null || alpha == null ) {
			return 0;
		}

		if (color.equals("-1")) return 0;

		// The alpha string goes through Integer.parseInt without a guard, so non-numeric alpha
		// throws NumberFormatException.
		return makeColor(getInt(alpha), color);
	}

	public static boolean isAlphaNum(char ch) {
		boolean bRet = false;
		// ASCII letters and digits only; letters outside the basic Latin range return false.
		if ('0' <= ch && ch <= '9') return true;
		if ('a' <= ch && ch <= 'z') return true;
		if ('A' <= ch && ch <= 'Z') return true;

		return bRet;
	}

	public static String InsertDot(int nData, final int nIndent, boolean perSign) {
		// Zero gives an empty string, not "0.00".
		if (nData == 0) return "";

		String sRet = "";

		// 부호는 떼어 두었다가 결과 앞에 붙임
		final String sSign = nData < 0 ? "-" : "";
		// Converting through long before Math.abs keeps Integer.MIN_VALUE positive; the sign is
		// added back in front of the result.
		String strData = Long.toString(Math.abs((long) nData));
		// 천단위 에 쉼표 찍기
		// (원소값, 소수(Indent), 각주(%표시))

		if( strData.length() <= nIndent ){
			// Left-pads with zeros so there is at least one digit before the decimal point; 5 with
			// nIndent 2 becomes "005", which formats as "0.05".
			int len =  nIndent - ( strData.length()-1 );
			for( int i=0; i<len; i++ ){
				strData = "0"+strData;
			}
		}

		// The last nIndent digits form the fraction. For 1234567 with nIndent 2, sPre is "12345"
		// and sPost is "67".
		final String sPre = strData.substring( 0, strData.length()-nIndent );
		final String sPost = strData.substring( strData.length()-nIndent );
		int nLength = sPre.length();

		// Three or fewer integer digits skip grouping and always show the fraction, so 500 with
		// nIndent 2 gives "5.00".
		if (nLength <= 3) {
			sRet =  sSign + sPre + "." + sPost;

			if (perSign) {
				sRet += "%";
			}

			return sRet;
		}

		StringBuffer sb = new StringBuffer();

		int idx = 0;

		// Digits are appended from the right with a comma before every third, then reversed;
		// "12345" becomes "12,345", giving "12,345.67".
		for (int i = nLength - 1; i >= 0; i--) {
			if (idx != 0 && idx % 3 == 0) sb.append(",");

			sb.append(sPre.charAt(i));
			idx++;
		}

		// 소숫점이 00이면 가림

		if( "00".equals(sPost) ){
			sRet = sSign + sb.reverse().toString();
		} else {
			sRet = sSign + sb.reverse().toString() + "." + sPost;
		}

		if (perSign) {
			sRet += "%";
		}

		return sRet;
	}

	public static Object deepCopy(Object obj) {
		try {

			// Serialize
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Copies by serializing into memory and reading the bytes back, so every object in the
			// graph must be Serializable; any failure prints the trace and returns null.
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();

			// Deserialize
			ByteArrayInputStream bis = new ByteArrayInputStream(
				bos.toByteArray());
			ObjectInputStream ois = new ObjectInputStream(bis);
			return ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static int intValue(String str) {
		if (str == null || str.length() == 0) {
			return 0;
		} else str = str.trim();

		// Whitespace-only input also gives 0; other non-numeric text throws NumberFormatException
		// from Integer.valueOf.
		if (str.length() == 0) {
			return 0;
		} else {
			// Surrounding spaces were trimmed above, so " 42 " gives 42.
			return Integer.valueOf(str).intValue();
		}
	}

	public static double doubleValue(String str) {
		if (str == null || str.length() == 0) {
			return 0;
		} else str = str.trim();

		if (str.length() == 0) {
			return 0;
		} else {
			return Double.valueOf(str).doubleValue();
		}
	}

	public static void showAlert(Context context, String strTitle, String strMessage) {
		showAlert(context, strTitle, strMessage, Gravity.CENTER);
	}

	public static void showAlert(Context context, String strTitle, String strMessage, int nGravity) {
		// The message view exists only after show() builds the dialog, so the gravity is set after
		// show rather than on the builder.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(strTitle).setMessage(strMessage)
				.setPositiveButton(android.R.string.ok, null).show();
		((TextView) dialog.findViewById(android.R.id.message)).setGravity(nGravity);
	}

	public static void showAlertNoTitle(Context context, String strMessage) {
		showAlert(context, null, strMessage);
	}
	public static void showAlertNoTitleNoOk(Context context, String strMessage) {
		// No button is added, so the dialog can only be dismissed by the user cancelling it or by
		// code.
		new AlertDialog.Builder(context).setMessage(strMessage).show();
	}

	public static int getNextIntValue(char[] bytes, int nStart, char splitter, int nOrder) {
		int nValue = 0;
		int nPos = 0;

		// Order 0 starts a new parse at nStart and skips leading spaces; later orders continue
		// from the shared g_nNextOffset.
		if (nOrder == 0) {
			g_nNextOffset = 0;

			while (bytes[nStart + g_nNextOffset] == ' ') {
				g_nNextOffset++;
			}
		}

		// Example on "10,20,30\0" with ',': order 0 returns 10 and leaves the offset at 3, order 1
		// returns 20 (offset 6), order 2 returns 30 (offset 8), and order 3 finds '\0' and returns
		// 0.
		nPos = nStart + g_nNextOffset;
		// The end of the array or a '\0' ends the sequence and gives 0, so a missing value cannot
		// be told apart from a real 0.
		if (nPos >= bytes.length || bytes[nPos] == '\0') return nValue;

		nStart = nPos;
		// The array must hold a splitter or '\0' before its end, because this scan has no bounds
		// check.
		while (bytes[nPos] != splitter && bytes[nPos] != '\0') {
			nPos++;
			g_nNextOffset++;
		}

		// The token is parsed by the char[] getInteger; the byte[] version below is a separate
		// overload.
		nValue = getInteger(bytes, nStart, (nPos - nStart));
		// The offset moves past a splitter but not past '\0', so the next call stops at the
		// terminator.
		if (bytes[nPos] == splitter) {
			nPos++;
			g_nNextOffset++;
		}

		return nValue;
	}

	/**
	 * byte 배열에서 정수를 숫자로 추출
	 */
	public static int getInteger(byte[] bytes, int nStart, int nLen) {
		int nValue = 0;
		int nSign = 1;
		int i = 0;

		// A leading '-' sets the sign and is removed from the span before the digits are read.
		if (bytes[nStart] == '-') {
			nSign = -1;
			nStart++;
			nLen--;
		} else nSign = 1;

		// A negative length reads to the '\0' terminator instead of a counted span; the array must
		// then contain one.
		if (nLen < 0) {
			i = nStart;
			while (bytes[i] != '\0') {
				if (bytes[i] != ' ') {
					if (i != nStart) nValue *= 10;
					nValue += bytes[i] - '0';
				}

				i++;
			}
		} else {
			// Spaces inside the span are skipped, so "1 2" reads as 12. The digits are not
			// validated, so other characters add their offset from '0'.
			for (i = nStart; i < nStart + nLen; i++) {
				if (bytes[i] != ' ') {
					if (i != nStart) nValue *= 10;
					nValue += bytes[i] - '0';
				}
			}
		}

		// For "-42" with length 3, the digits "42" give 42 and the sign makes it -42.
		if (nSign < 0) return nValue * (-1);
		else return nValue;
	}

	public static float getHorzDensity() {
		// Portrait handset width per form unit; with the defaults this is 540/320 = 1.6875.
		float fDensity = (float) g_nHandsetVertWidth/(float) g_nFormVertWidth;
		return fDensity;
	}

	public static float getVertDensity() {
		float fDensity = (float) g_nHandsetVertHeight/(float) g_nFormVertHeight;
		return fDensity;
	}

	/**
	 * 메모리 용량 정보를 출력
	 * @param context 콘텍스트
	 * @param sTitle 출력시 표시할 제목
	 */
	public static void LogMemory(Context context, String sTitle) {
		if (context == null) return;

		// Queries the memory of this process alone, by passing its own pid to
		// getProcessMemoryInfo.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		TRACE.d("MEMORY", "**** MEMINFO ["+sTitle+"] **** pid(" + android.os.Process.myPid() + ") \n");
		
		int[] pids = new int[1];
		pids[0] = android.os.Process.myPid();
		Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(pids);
		
		for(Debug.MemoryInfo pidMemoryInfo: memoryInfoArray) {
			int nTotalPss = pidMemoryInfo.getTotalPss();
			// A rise of 700 or more in total PSS (reported in kilobytes) since the previous call
			// is logged as an error; the first call never is, because the stored value starts at
			// 0.
			if(g_nLastMemory != 0 && nTotalPss - g_nLastMemory >= 700) {
				TRACE.e("MEMORY", "   pidMemoryInfo.getTotalPss():          "+ nTotalPss + "\n");
			} else {
				TRACE.i("MEMORY", "   pidMemoryInfo.getTotalPss():          "+ nTotalPss + "\n");
			}
			
			// The stored value is shared across calls and callers, so each call compares against
			// whichever call logged last.
			g_nLastMemory = nTotalPss;
			
			TRACE.d("MEMORY", "   pidMemoryInfo.getTotalPrivateDirty(): "+ pidMemoryInfo.getTotalPrivateDirty() + "\n");
			TRACE.d("MEMORY", "   pidMemoryInfo.getTotalSharedDirty():  "+ pidMemoryInfo.getTotalSharedDirty() + "\n");
		}
	}

	/**
	 * 전달받은 뷰를 화면 캡쳐해서 파일로 저장
	 * @param view 캡쳐할 뷰
	 * @param sFileName 캡쳐 저장할 파일명
	 * @param nImgType 저장할 이미지 타입
	 * @return 파일명
	 */
	public static String SetScreenCapture(View view, Context context, String sFileName, int nImgType) {
		String strFileFullPath = "";
		try 
		{
			if (view == null) return strFileFullPath;

			// The drawing cache is turned on to obtain a bitmap of what the view last drew; this
			// method leaves it enabled.
			view.setDrawingCacheEnabled(true);
			Bitmap bmCapture = view.getDrawingCache();

			// 캡쳐 이미지 파일 생성
			FileIOUtil utilIO = FileIOUtil.getInstance(context);
			if(utilIO != null) {
				strFileFullPath = utilIO.SaveImageFile(bmCapture, sFileName, nImgType);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strFileFullPath;
	}

	public static int getScreenOrientation() {
		// g_MainActivity must already be set, or this dereference fails.
		Display getOrient = g_MainActivity.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;
		// Equal width and height count as square, which leaves g_isDisplayLandscape false, so
		// square screens are treated as portrait.
		if(getOrient.getWidth()==getOrient.getHeight()){
			orientation = Configuration.ORIENTATION_SQUARE;
		} else{ 
			if(getOrient.getWidth() < getOrient.getHeight()){
				orientation = Configuration.ORIENTATION_PORTRAIT;
			}else { 
				 orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}

		// This flag is the side effect that isLandscape, initDisplayInfo and the size getters
		// depend on.
		g_isDisplayLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

		return orientation;
	}

	/**
	 * ini 형식 설정 파일에서 지정한 섹션의 key 값을 반환한다.
	 * 파일은 SD, asset 순으로 찾고, user 폴더에 없으면 resource 폴더에서 찾는다.
	 * 파일의 인코딩은 euc-kr 이어야 한다.
	 *
	 * @param sFolderName	=> "user" 또는 "system"
	 * @param sFilename	=> 설정 파일명 // "config", "domain"
	 * @param sSectionName	=> 검색하려는 섹션 이름
	 * @param sKeyName	=> 검색하려는 key값
	 * @return 찾은 값. 못찾을경우는 ""
	 */
	static public String loadConfigDataEx(String sFolderName, String sFilename, String sSectionName, String sKeyName)
	{
		// domain 설정은 접속 서버 주소로 대신한다.
		if(sFilename.equals ("domain") && sSectionName.equals ("Domain") && sKeyName.equals("SHSEC01")) 
		{
			// The address comes from SessionInfo at call time, so this returns whatever server is
			// current, without reading any file.
			return String.format("http://%s", SessionInfo.ms_strServerIP);
		}

		// 파일 핸들 얻음
		FileIOUtil utilIO = FileIOUtil.getInstance(g_MainActivity);
		if(utilIO == null) return "";

		String sFileFullName = null;
		InputStream streamInput;
		// Only "user" and "system" are accepted; any other folder name returns an empty string.
		if(sFolderName.equals("user")) {
			sFileFullName = "user/" + sFilename + ".ini";
		} else if(sFolderName.equals("system")) {
			sFileFullName = "resource/" + sFilename + ".ini";
		} else {
			return "";
		}

		// Search order for "user" is SD user/, asset user/, SD resource/, asset resource/; for
		// "system" it is SD resource/ and then asset resource/.
		streamInput = utilIO.getInputStreamFromSD(sFileFullName);
		if(streamInput == null) {
			streamInput = utilIO.getInputStreamFromAsset(sFileFullName);
			if(streamInput == null) {
				if(sFolderName.equals("user")) {
					sFileFullName = "resource/" + sFilename + ".ini";
					streamInput = utilIO.getInputStreamFromSD(sFileFullName);
					if(streamInput == null) {
						streamInput = utilIO.getInputStreamFromAsset(sFileFullName);
						if(streamInput == null) {
							return "";
						}
					}
				} else {
					return "";
				}
			}
		}
		
		String strResult = "";
		BufferedReader bufReader;
		// The file is decoded as EUC-KR. An encoding or read failure is caught as IOException and
		// returns an empty string.
		try {
			// 버퍼리더 생성 -- encode : 해당 파일내 인코드 형식이 euc-kr
			bufReader = new BufferedReader(new InputStreamReader(streamInput, "euc-kr"), 200 * 1024); // 200 * 1024 = 204800;
			String strBuffer = "";
			String strSection = "";

			while ((strBuffer = bufReader.readLine()) != null)
			{
				// Lines are trimmed, so indented section headers and keys still match.
				strBuffer = strBuffer.trim();
				// 빈 줄은 건너뜀
				if(strBuffer.length() <= 0)
				{
					continue;
				}

				// [섹션명] 이면 섹션명을 추출
				if(strBuffer.startsWith("["))
				{
					// A line starting with '[' but missing ']' is not a header and is tested as a
					// key line in the current section.
					if(strBuffer.endsWith("]"))
					{
						strSection = strBuffer.substring(1, strBuffer.length()-1);
						continue;
					}
				}

				// 찾는 섹션 안에서 key=value 를 찾는다.
				if(strSection.equals(sSectionName))
				{
					// Lines before the first header belong to section "", which matches only a
					// request for an empty section name. Lines without '=' are ignored.
					int nIndex = strBuffer.indexOf('=');
					if(nIndex != -1)
					{
						String skey = strBuffer.substring(0, nIndex);
						String svalue = strBuffer.substring(nIndex + 1, strBuffer.length());
						// The first matching key in the section wins, and later duplicates are
						// never read. Keys and values are compared and returned trimmed.
						if(skey.trim().equals(sKeyName))
						{
							// 찾기 성공
							strResult = svalue.trim();
							bufReader.close();
							streamInput.close();
							bufReader = null;
							streamInput = null;
							return strResult;
						}
					}
				}
			}

			// Reaching the end of the file without a match returns an empty string.
			bufReader.close();
			streamInput.close();
			bufReader = null;
			streamInput = null;
		} catch (IOException e) {
			e.printStackTrace();
			return strResult;
		}
		// 해당 설정파일에서 해당 키를 찾지 못함
		return "";
	}

	/**
	 * 현재 액티비티의 바인딩된 자원 정리
	 * @param view 입력 받은 뷰
	 */
	public static void unbindDrawables(View view) {
		// Walks the tree depth first, releasing each background and image before detaching
		// children, so no bitmap stays referenced from the removed views.
		if(view == null) return;
		// The background is recycled before it is cleared, since after setBackgroundDrawable(null)
		// it can no longer be reached from the view.
		if (view.getBackground() != null) {
			recycleDrawable(view.getBackground());
			view.setBackgroundDrawable(null);
		}

		if (view instanceof ImageView) {
			recycleBitmap((ImageView)view);
		}

		if (view instanceof ViewGroup)
		{
			// Children are processed before removeAllViews, which would otherwise detach them
			// before they were cleaned.
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup)view).getChildAt(i));
			}

			// AdapterView 는 자식 뷰를 제거하지 않음
			if (!(view instanceof AdapterView)) {
				((ViewGroup)view).removeAllViews();
			}
		}
	}




	/**
	@function	문자열을 지정한 구분자로 나눈 결과를 반환한다.
	@param		_source			: [in] 대상이 되는 문자열
	@param		_spliter		: [in] 구분자 문자열
	@return		구분된 문자열 목록. 입력이 null 이거나 비어 있으면 null
	*/
	public static ArrayList<String> split( String _source, String _spliter )
	{
		if ( null == _source || 0 >= _source.length() ||
			null == _spliter || 0 >= _spliter.length() )
		{
			return null;
		}

		// Empty pieces are kept: "a,,b," split on "," gives "a", "", "b" and "". A multi-character
		// separator is skipped by its full length.
		ArrayList<String> _return = new ArrayList<String>();
		// 처리변수 선언
		int _end = 0, _safe_end = 0;
		int _source_count = _source.length(), _spliter_count = _spliter.length();

		// 구분 루프
		do
		{
			// 구분자 찾고
			_safe_end = _source.indexOf( _spliter, _end );

			// 구분자가 없을 경우엔 구분자 끝을 맨 끝에 괄호 친다.
			if ( 0 > _safe_end )
			{
				// The text after the last separator is always added, even when empty, so the
				// result has one more entry than there are separators.
				_safe_end = _source_count;

				// 구분된 문자열을 저장한다.
				_return.add( _source.substring( _end, _safe_end ) );

				break;
			}

			// 구분자가 발견되었을 경우
			_safe_end = ( _safe_end >= _source_count )? _source_count : _safe_end;

			// 구분된 문자열을 저장한다.
			_return.add( _source.substring( _end, _safe_end ) );

			// 다음 검색 시작 지점 설정
			_end = _safe_end + _spliter_count;

		} while (true);

		// 리턴
		return _return;
	}



	/**
	@function	입력된 바이트 배열에 대한 패킷 정보를 출력문으로 출력한다.
	@return		void
	@param		_tag					: [in] 출력문 태그
	@param		_string_comment			: [in] 출력문 코멘트
	@param		_bytes	 				: [in] 출력할 바이트 배열
	*/
	public static void packet_capture_report( String _tag, String _string_comment, byte[] _bytes )
	{
		// Null is handled only here; the five-argument overload dereferences the array directly.
		if ( null == _bytes ) return;

		packet_capture_report( _tag, _string_comment, _bytes, 0, _bytes.length );
	}

	/**
	@function	입력된 바이트 배열에 대한 패킷 정보를 출력문으로 출력한다.
	@return		void
	@param		_tag					: [in] 출력문 태그
	@param		_string_comment			: [in] 출력문 코멘트
	@param		_bytes	 				: [in] 출력할 바이트 배열
	@param		_offset	 				: [in] 시작 위치
	@param		_bytes_count			: [in] 출력할 바이트 수
	*/
	public static void packet_capture_report( String _tag, String _string_comment, byte[] _bytes, int _offset, int _bytes_count )
	{
		TRACE.d( _tag, "======= Packet Capture START =================================================" );
		TRACE.d( _tag, _string_comment );
		// The count is clipped to the array length but not shortened by _offset, so the offset and
		// count together must stay inside the array.
		TRACE.d( _tag, String.format( "length=%d", Math.min( _bytes_count, _bytes.length ) ) );
		full_log( 'd', _tag, __Hexa.tohexa_report( _bytes, _offset, Math.min( _bytes_count, _bytes.length ) ) );
		TRACE.d( _tag, "======= Packet Capture E N D =================================================" );
	}

	/**
	@function	로그 출력이 짤리지 않도록 보장한다.
	@return		void
	@param		_log_type	: [in] 출력문 종류
			'v' verbose, 'd' debug, 'i' info, 'w' 경고, 'e' 오류
	@param		_tag		: [in] 출력문 태그
	@param		_string_comment		: [in] 출력할 문자열
	*/
	public static void full_log( char _log_type, String _tag, String _string_comment )
	{
		// Groups lines into blocks of ten per log call so that long dumps are not cut off by the
		// per-message log length limit.
		char[] _chars_comment = _string_comment.toCharArray();
		int _count = _chars_comment.length;
		int _offset = 0;
		int _newline = -1;
		int _comment_length = 0;
		int _newline_counting = 0;
		int _search = 0;
		String _string;
		// 연속 printing
		while ( _offset < _count )
		{
			// 해당 문장을 찾는다.
			_newline = __Memory.search( _chars_comment, _search, '\n' );

			// A negative search result means there are no more newlines, so the rest of the text
			// from _offset forms the final block.
			if ( 0 > _newline )
			{
				_comment_length = _count - _offset;
			}
			else
			{
				// The length runs from the start of the block through this newline, so it grows as
				// more lines join the block.
				_comment_length = _newline - _offset +1; // 찾음 문자를 포함(다음 검색 offset로 사용되기 때문에.)

				if ( 10 > ++_newline_counting )
				{
					_search = _newline +1;
					continue; // 10 줄 이상이 되면 출력
				}
			}

			// Any _log_type other than v, d, i, w or e builds the block but logs nothing.
			_string = new String( _chars_comment, _offset, _comment_length );

			// 출력한다.
			switch (_log_type)
			{
				case 'v':	TRACE.v( _tag, _string ); break;
				case 'd':	TRACE.d( _tag, _string ); break;
				case 'i':	TRACE.i( _tag, _string ); break;
				case 'w':	TRACE.w( _tag, _string ); break;
				case 'e':	TRACE.e( _tag, _string ); break;
			}

			if ( 0 > _newline )
			{
				break;
			}

			// The next block starts right after the newline just printed, and the line count
			// starts again from zero.
			_offset = _search = _newline +1; // 다음 검색 오프셋을 설정
			_newline_counting = 0;
		}
	}


	/**
	* 초성으로부터 한글 음절을 구하기 위한 첫번째 초성 상수값
	*/
	private final static char HANGUL_CHOSEONG[] = {
	0x3131,0x3132,0x3134,0x3137,0x3138,0x3139,0x3141
	,0x3142,0x3143,0x3145,0x3146,0x3147,0x3148
	,0x3149,0x314a,0x314b,0x314c,0x314d,0x314e };

	public static String makeRegex(String inputText) {
		StringBuffer _tmpregexCho = new StringBuffer();
		// Builds a pattern in which each input character matches one position, following the
		// Unicode Hangul syllable layout from 0xAC00: 588 code points per initial consonant and 28
		// per initial-and-vowel pair.
		for(int i=0;i<inputText.length();i++){
			char convertedCharacter = inputText.charAt(i);
			// A compatibility jamo in 0x3131-0x314E is matched against HANGUL_CHOSEONG, and its
			// position there selects the 588-code-point block of syllables with that initial.
			if(convertedCharacter >= 0x3131 && convertedCharacter <= 0x314e){ //ㄱ~ㅎ 초성찾기 ㅏㅓ ~ ㅣ 로 구성된 글자는 찾지 않는다.
				String charterString = inputText.substring(i,i+1);
				int soundInitIndex = 0;
				for(int j=0;j<HANGUL_CHOSEONG.length;j++){
					if(String.valueOf(HANGUL_CHOSEONG[j]).equals(charterString)){
						break;
					}
					soundInitIndex++;
				}
				_tmpregexCho.append( String.format("[\\u%x-\\u%x]", 0xAC00+soundInitIndex*588,0xAC00+((soundInitIndex+1)*588-1)) );
			}else if(convertedCharacter >= 0xAC00 && convertedCharacter <= 0xD7A3){ // [ 가 ~ 힣 ]
				convertedCharacter -= 0xAC00;
				if(convertedCharacter%28 == 0){
					_tmpregexCho.append(String.format("[\\u%x-\\u%x]", convertedCharacter+0xAC00,convertedCharacter+0xAC00+28-1));
				}else{
					_tmpregexCho.append(String.format("\\u%x", 0xAC00+convertedCharacter));
				}
			}else if(inputText.substring(i,i+1).charAt(0) >= 'a' && inputText.substring(i,i+1).charAt(0) <= 'z'){
				// ASCII letters match in either case; a lowercase letter pairs with the code point
				// 32 below it.
				_tmpregexCho.append("[" + convertedCharacter + "" + (char)(convertedCharacter-32) + "]");
			}else if(inputText.substring(i,i+1).charAt(0) >= 'A' && inputText.substring(i,i+1).charAt(0) <= 'Z'){
				_tmpregexCho.append("[" + convertedCharacter + "" + (char)(convertedCharacter+32) + "]");
			}
			else{
				_tmpregexCho.append("[" + convertedCharacter + "]");
			}
		}
		return _tmpregexCho.toString();
	}

	/**
	* 입력 문자열의 첫 글자로 시작하는지 검사하는 정규식을 만든다.
	* @return 정규식 문자열
	*/
	public static String makeFirstCharRegex(String inputText) {
		StringBuffer _tmpregexCho = new StringBuffer();

		_tmpregexCho.append("^");
		int i = 0;

				// Only the first character is converted, behind a '^' anchor. The input must not
				// be empty, or charAt(0) throws StringIndexOutOfBoundsException.
				char convertedCharacter = inputText.charAt(i);
				if(convertedCharacter >= 0x3131 && convertedCharacter <= 0x314e){ //ㄱ~ㅎ 초성찾기 ㅏㅓ ~ ㅣ 로 구성된 글자는 찾지 않는다.
					String charterString = inputText.substring(i,i+1);
					int soundInitIndex = 0;
					for(int j=0;j<HANGUL_CHOSEONG.length;j++){
						if(String.valueOf(HANGUL_CHOSEONG[j]).equals(charterString)){
							break;
						}
						soundInitIndex++;
					}
					_tmpregexCho.append( String.format("[\\u%x-\\u%x]", 0xAC00+ soundInitIndex*588,0xAC00+((soundInitIndex+1)*588-1)) );
				}else if(convertedCharacter >= 0xAC00 && convertedCharacter <= 0xD7A3){ // [ 가 ~ 힣 ]
					convertedCharacter -= 0xAC00;
					convertedCharacter -= convertedCharacter % 588;
					_tmpregexCho.append(String.format("[\\u%x-\\u%x]", convertedCharacter+0xAC00,convertedCharacter+0xAC00+(588)-1));
				}else if(inputText.substring(i,i+1).charAt(0) >= 'a' && inputText.substring(i,i+1).charAt(0) <= 'z'){
					_tmpregexCho.append("[" + convertedCharacter + "" + (char)(convertedCharacter-32) + "]");
				}else if(inputText.substring(i,i+1).charAt(0) >= 'A' && inputText.substring(i,i+1).charAt(0) <= 'Z'){
					_tmpregexCho.append("[" + convertedCharacter + "" + (char)(convertedCharacter+32) + "]");
				}else{
					_tmpregexCho.append("[" + convertedCharacter + "]");
				}
		return _tmpregexCho.toString();
	}

	/**
	 * ID 또는 PW 문자열을 인코딩
	 * @param strData ID나 PW 한개 처리
	 * @return 인코딩된 문자열
	 */
	public static String getKDBEncodeText(String strData) {
		if(strData == null || strData.length() == 0) return "";		
		try {
			// getBytes uses the platform default charset, while the result is decoded as EUC-KR
			// below.
			byte[] input = strData.getBytes();
			// The output is three times the input size; the bytes after the encoded data stay zero
			// and are removed by trim().
			byte[] output = new byte[input.length*3];
			EncryptUserID(output, input, input.length, true);
			// trim() drops code points up to U+0020, which includes the zero padding left in the
			// buffer.
			return new String(output, 0, output.length, "EUC-KR").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strData;
	}
	public static String getKDBDecodeText(String strData) {
		if(strData == null || strData.length() == 0) return "";		
		try {
			byte[] input = strData.getBytes();
			byte[] output = new byte[input.length*3];
			// Decoding runs the same transforms in reverse order: XOR first, then a left rotation
			// that undoes the right rotation applied by encoding.
			EncryptUserID(output, input, input.length, false);
			return new String(output, 0, output.length, "EUC-KR").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strData;
	}
	/**
	 * Applies the key cyclically: byte i is XORed with key[i % kLen]. The return value is always
	 * 0.
	 */
	private static int XOR_ID(byte [] tBuff, byte [] key, int sLen, int kLen) {
		int ret = 0;
		// j is reduced modulo kLen before use, so kLen must be greater than zero.
		for (int i=0,j=0; i<sLen; i++,j++) {
			j %= kLen;
			tBuff[i] = (byte)(tBuff[i] ^ key[j]);
		}
		return ret;
	}

	private static int RRotate(byte [] tBuff,byte []sBuff,int nSlen,int nPer,int nSbyte) {
		int i, j;
		byte [] ttmp = new byte[16];
		byte [] stmp = new byte[16];
		byte [] tmp = new byte[128];
		// The scratch buffer holds 128 bytes and each block 16, so nSlen must not exceed 128 and
		// nPer must not exceed 16.
		System.arraycopy(sBuff, 0, tmp, 0, nSlen);
		System.arraycopy(sBuff, 0, tBuff, 0, nSlen);

		// Only whole nPer-byte blocks are rotated; the bytes of a last partial block keep their
		// values copied from sBuff into tmp above.
		for (i=0;i<nSlen - nPer + 1;i+=nPer) {
			System.arraycopy(sBuff, i, stmp, 0, nPer);
			for (j=0;j<nPer;j++) {
				// Each block is rotated right by nSbyte; with nPer 4 and nSbyte 1, the block
				// [a,b,c,d] becomes [d,a,b,c].
				if ((j - nSbyte)<0) {
					ttmp[j] = stmp[j - nSbyte + nPer];
				} else {
					ttmp[j] = stmp[j - nSbyte];
				}
			}
			System.arraycopy(ttmp, 0, tmp, i, nPer);
		}
		// The result is built in tmp and copied out at the end, so tBuff and sBuff may be the same
		// array.
		System.arraycopy(tmp, 0, tBuff, 0, nSlen);

		return i;
	}

	private static int LRotate(byte [] tBuff,byte []sBuff,int nSlen,int nPer,int nSbyte) {
		int i, j;
		byte [] ttmp = new byte[16];
		byte [] stmp = new byte[16];
		byte [] tmp = new byte[128];
		System.arraycopy(sBuff, 0, tmp, 0, nSlen);
		// The partial-block rule is the same as in RRotate, and the result is likewise staged in
		// tmp, which is why the decode path can pass tBuff as both source and target.
		for (i=0;i<nSlen - nPer + 1;i+=nPer) {
			System.arraycopy(sBuff, i, stmp, 0, nPer);
			for (j=0;j<nPer;j++) {
				// Rotates left by nSbyte; with nPer 4 and nSbyte 1, [d,a,b,c] becomes [a,b,c,d],
				// undoing RRotate.
				if ((j + nSbyte)>=nPer) {
					ttmp[j] = stmp[j + nSbyte - nPer];
				} else {
					ttmp[j] = stmp[j + nSbyte];
				}
			}
			System.arraycopy(ttmp, 0, tmp, i, nPer);
		}
		System.arraycopy(tmp, 0, tBuff, 0, nSlen);
		return i;
	}

	private static void EncryptUserID(byte [] tBuff, byte[] sBuff, int nSlen, boolean isFlag) {
		byte[] key = {0x00, 0x00};
		// Encoding rotates sBuff into tBuff and then XORs tBuff in place; tBuff must be at least
		// nSlen bytes long.
		if (isFlag) {
			RRotate(tBuff, sBuff, nSlen, 4, 1);
			XOR_ID(tBuff, key, nSlen, key.length);
		} else {
			// Decoding copies first because XOR_ID works in place on tBuff, and the rotation then
			// reads and writes that same buffer.
			System.arraycopy(sBuff, 0, tBuff, 0, nSlen);
			XOR_ID(tBuff, key, nSlen, key.length);
			LRotate(tBuff, tBuff, nSlen, 4, 1);
		}
	}


	/**
	 * 메인 화면 Capture 이미지 생성
	 * 
	 * @param sFileName 생성할 이미지 파일명
	 * @return 생성 완료 여부
	 */
	public static boolean captureScreen(String sFileName) {
		View mView	= null;

		// setIMainView must have been called first, since getIMainView() is dereferenced without a
		// null check.
		mView = getIMainView().getView();

		// Any name that already contains ".png" anywhere is left unchanged; other names get the
		// extension appended.
		if(!sFileName.contains(".png")) {
			sFileName += ".png";
		}

		// 이전에 만든 파일 삭제
		FileIOUtil utilIO = FileIOUtil.getInstance();

		// The old file is deleted even if the capture below fails.
		utilIO.removeFileFromSD(ResourceManager.getPathImage() + sFileName);

		// 현재 View로부터 Bitmap 생성
		if(mView != null) {
			mView.setDrawingCacheEnabled(true);

			if(g_oBitmap != null) g_oBitmap = null;

			// Copies the drawing cache, so the bitmap stays valid after the cache is disabled. It
			// is only held in g_oBitmap; saveCapture has to be called to write it.
			g_oBitmap = Bitmap.createBitmap(mView.getDrawingCache());

			// The cache is disabled on both paths, so the view does not keep its cache bitmap
			// after the capture.
			if(g_oBitmap != null ) {
				mView.setDrawingCacheEnabled(false);
				return true;
			}
			mView.setDrawingCacheEnabled(false);
		}
		return false;
	}

	public static boolean captureScreen(Context mContext, String sFileName)
	{
		View mView	= getIMainView().getView();

		if(!sFileName.contains(".png")) {
			sFileName += ".png";
		}

		// 이전에 만든 파일 삭제
		FileIOUtil utilIO = FileIOUtil.getInstance();

		utilIO.removeFileFromSD(ResourceManager.getPathImage() + sFileName);

		// 현재 View로부터 Bitmap 생성
		if(mView != null) {
			mView.setDrawingCacheEnabled(true);

			if(g_oBitmap != null) g_oBitmap = null;

			Bitmap imageBitmap  = Bitmap.createBitmap(mView.getDrawingCache());

			if(imageBitmap != null ) {
				// 상단/하단 영역을 잘라낸 이미지 생성
				int y = Util.calcResize(70, Util.VERTICAL);
				// Crops the top by 70 form units scaled vertically and shortens the height by 150
				// form units scaled as a portrait width, for example round(540*150/320) = 253
				// pixels with the defaults.
				int nHeight = imageBitmap.getHeight() - Util.calcResize(150, Util.HORIZONTAL);
				int nWidth = imageBitmap.getWidth();

				// The cropped copy replaces g_oBitmap, which saveCapture then writes and recycles.
				g_oBitmap = Bitmap.createBitmap(imageBitmap, 0, y, nWidth, nHeight);

				// The result of saveCapture is not checked: true is returned once the bitmap
				// exists, whether or not the file was written.
				saveCapture(mContext, sFileName);

				mView.setDrawingCacheEnabled(false);
				return true;
			}

			mView.setDrawingCacheEnabled(false);

		}
		return false;
	}

	/**
	 * 캡처된 이미지를 파일로 저장
	 * 
	 * @param sFileName 캡처 파일명
	 * @return 성공 여부
	 */
	public static boolean saveCapture(Context mContext, String sFileName)
	{
		if(sFileName == null) return false;
		String strFileFullPath  = null;

		if(!sFileName.contains(".png")) {
			sFileName += ".png";
		}

		// 캡처된 이미지 파일로 생성
		try
		{
			// Without a pending bitmap from captureScreen, the path stays null and false is
			// returned.
			if(g_oBitmap != null)
			{
				FileIOUtil utilIO = FileIOUtil.getInstance(mContext);
				if(utilIO == null) return false;

				strFileFullPath = utilIO.SaveImageFile(g_oBitmap, sFileName, FileIOUtil.IMGTYPE_PNG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// A non-null path counts as success. Only then is the bitmap recycled and cleared, so
		// after a failure it stays available for another attempt.
		if(strFileFullPath != null) {
			// 저장에 성공했으므로 이미지 객체의 메모리를 해제
			g_oBitmap.recycle();
			g_oBitmap = null;
			return true;
		}

		return false;
	}

	/**
	 * 스크린샷 저장
	 * 
	 * @param mContext 콘텍스트
	 * @param sFileName 저장할 파일명
	 * @return 저장 성공시 true, 실패시 false
	 */
	public static boolean saveScreenShot(Context mContext, String sFileName)
	{
		if(sFileName == null) return false;
		String strFileFullPath  = null;

		View mView	= null;
		if(!sFileName.contains(".png"))
			sFileName += ".png";

		try
		{
			// 현재 View로부터 Bitmap 생성
			mView	= getIMainView().getView();
			if(mView != null) {
				// Unlike captureScreen, this writes the copy straight to a file and leaves
				// g_oBitmap untouched.
				mView.setDrawingCacheEnabled(true);

				// Copying the drawing cache decouples the saved image from the cache, which is
				// disabled again after the save.
				Bitmap bmCapture  = Bitmap.createBitmap(mView.getDrawingCache());

				FileIOUtil utilIO = FileIOUtil.getInstance(mContext);
				if(utilIO == null) return false;

				strFileFullPath = utilIO.SaveImageFile(bmCapture, sFileName, FileIOUtil.IMGTYPE_PNG);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(mView != null) mView.setDrawingCacheEnabled(false);
			return false;
		}

		if(mView != null) mView.setDrawingCacheEnabled(false);

		if(strFileFullPath != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * 두날짜간 차이 일수 반환
	 * @param _sDate1 달력의 날짜 문자열
	 * @param _sDate2 달력의 날짜 문자열
	 * @return 두 날짜간의 일수 차이 (어느 한 날짜라도 읽을 수 없으면 0)
	 */
	public static long getDateDiff(String _sDate1, String _sDate2) {
		// '/' separators are removed in parseDate, so both "yyyyMMdd" and "yyyy/MM/dd" style
		// strings parse.
		Date dtStart = Util.parseDate("yyyyMMdd", _sDate1);
		Date dtEnd = Util.parseDate("yyyyMMdd", _sDate2);
		if (dtStart == null || dtEnd == null)
			return 0;

		Calendar startDate = Calendar.getInstance();
		startDate.setTime( dtStart );

		Calendar endDate = Calendar.getInstance();
		endDate.setTime( dtEnd );

		// The difference in milliseconds is divided by the length of a day and truncated toward
		// zero; it is negative when the second date is earlier.
		long nRet = endDate.getTime().getTime() - startDate.getTime().getTime() ;
		return nRet/(24*60*60*1000); 
	}

	/**
	 * String형태 날짜 입력시 Date 형태로 반환
	 * @param _pattern 날짜 형식
	 * @param _sDate 날짜
	 * @return Date 형태 날짜
	 */
	public static Date parseDate(String _pattern, String _sDate) {
		Date date = null;

		// _sDate must not be null, because replace is called on it before the try block.
		_sDate = _sDate.replace("/", "");

		try {
			// SimpleDateFormat is lenient by default and uses the default locale and time zone, so
			// out-of-range fields roll over rather than fail.
			date = new SimpleDateFormat(_pattern).parse(_sDate);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}


	/**
	 * yyyymmdd -> yyyy/mm/dd
	 */
	public static String getDateText(String strDate){
		String strRet = "";

		if(strDate == null) return strRet;
		int nLength = strDate.length();
		// Eight characters are split 4/2/2 and six characters 2/2/2, so "123456" becomes
		// "12/34/56"; any other length is returned unchanged.
		if(nLength == 8) {
			strRet = strDate.substring(0, 4) + "/" + strDate.substring(4, 6) + "/" + strDate.substring(6);
		} else if(nLength == 6) {
			strRet = strDate.substring(0, 2) + "/" + strDate.substring(2, 4) + "/" + strDate.substring(4);
		} else {
			strRet = strDate;
		}
		return strRet;
	}

	/**
	 * hhmmss -> hh:mm:ss
	 */
	public static String getTimeText(String strTime){
		String strRet = "";

		if(strTime == null) return strRet;
		// The market-close text is compared after trimming and returned as is, rather than being
		// formatted as a time.
		if(strTime.trim().equals("장마감"))  //장마감 에 HHMMSS 가 아닌 지정된 문자가 올경우
		{
			strRet = "장마감";
		} else {
			int nLength = strTime.length();
			// Six characters become "hh:mm:ss" ("123456" gives "12:34:56") and four become
			// "hh:mm"; other lengths are returned unchanged.
			if(nLength == 6) {
				strRet = strTime.substring(0, 2) + ":" + strTime.substring(2, 4) + ":" + strTime.substring(4);
			} else if(nLength == 4) {
				strRet = strTime.substring(0, 2) + ":" + strTime.substring(2);
			} else {
				strRet = strTime;
			}
		}
		return strRet;
	}

	/**
	 * DataFile(.dat) 파일에 값을 저장함
	 * @param sFileName 설정 파일명
	 * @param sKeyName 키값 명칭
	 * @param sValue 설정할 값
	 */
	static public void saveConfigData(String sFileName, String sKeyName, String sValue) {
		String sFileFullName = "user/" + sFileName + ".dat";
		FileIOUtil utilIO = FileIOUtil.getInstance(g_MainActivity);
		if(utilIO == null) return;

		try {
			// Existing entries are loaded before the output stream is opened, because opening it
			// with false replaces the file's contents.
			Properties prop = new Properties();
			InputStream streamInput = utilIO.getInputStreamFromSD(sFileFullName);
			if(streamInput != null) {
				prop.load(streamInput);
				streamInput.close();
				streamInput = null;
			}

			// The whole file is rewritten, with the new key added or replaced; Properties.store
			// also writes a date comment line.
			OutputStream streamOutput = utilIO.getOutputStreamFromSD(sFileFullName, false);
			if(streamOutput != null) {
				// If the output stream cannot be opened, nothing is written and the loaded values
				// are discarded without an error.
				prop.setProperty(sKeyName, sValue);
				prop.store(streamOutput, null);
				streamOutput.close();
				streamOutput = null;
				prop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * .dat 파일에서 값을 받아옴
	 * @param sFilename 파일명
	 * @param sKeyName 키값
	 * @return 조회된 설정값
	 */
	static public String loadConfigData(String sFilename, String sKeyName) {
		String sFileFullName = "user/" + sFilename + ".dat";
		try {
			FileIOUtil utilIO = FileIOUtil.getInstance(g_MainActivity);
			if(utilIO == null ) return "";

			// Reads only the SD copy; a missing file or a missing key both give an empty string.
			InputStream streamInput = utilIO.getInputStreamFromSD(sFileFullName);
			if(streamInput == null) return "";

			Properties prop = new Properties();
			prop.load(streamInput);
			String value = prop.getProperty(sKeyName, "");

			streamInput.close();
			streamInput = null;
			prop = null;

			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}


	static public int retinaRate(int size) {
		int type = HORIZONTAL;

		// Halves with integer division before scaling as a width in portrait mode, so 75 becomes
		// 37 before calcResize.
		return calcResize(size/2, type);
	}
	static public float retinaRate(float size) {
		int type = HORIZONTAL;

		// The cast applies before the division, so 7.9 is truncated to 7 and halved to 3.
		return calcResize((int)size/2, type);
	}
	static public int retinaResize(int size, int type) {
		return calcResize(size/2, type);
	}
	static public float retinaResize(float size, int type) {
		return calcResize((int)size/2, type);
	}

	/**
	 * DataFile(.dat) 파일에 값을 저장함
	 * @param sFolderName 경로 명칭
	 * @param sFileName 설정 파일명
	 * @param sKeyName 키값 명칭
	 * @param sValue 설정할 값
	 */
	static public void saveDataFile(String sFolderName, String sFileName, String sKeyName, String sValue) {
		FileIOUtil utilIO = FileIOUtil.getInstance(g_MainActivity);
		if(utilIO == null) return;

		String sFileFullName = null;
		InputStream streamInput;
		// Only the "system" folder is accepted; any other name returns without writing.
		if(sFolderName.equals("system")) {
			sFileFullName = "resource/" + sFileName + ".dat";
		} else {
			return;
		}

		// The SD copy is preferred; if only the asset copy exists, its entries are loaded and
		// written out to SD together with the new key.
		streamInput = utilIO.getInputStreamFromSD(sFileFullName);
		if(streamInput == null) {
			streamInput = utilIO.getInputStreamFromAsset(sFileFullName);
			if(streamInput == null) {
				if(sFolderName.equals("system")) {
					sFileFullName = "resource/" + sFileName + ".dat";
					streamInput = utilIO.getInputStreamFromSD(sFileFullName);
					if(streamInput == null) {
						streamInput = utilIO.getInputStreamFromAsset(sFileFullName);
						if(streamInput == null) {
							// 파일이 없으면 기본 내용으로 생성
							OutputStream osFile = utilIO.getOutputStreamFromSD("resource/" + sFileName + ".dat");
							// When no copy exists anywhere, a file holding the single entry
							// "CONN_IP=" is created on SD first, and the requested key is then
							// written over it below.
							if(osFile == null) {
								return;
							}

							try{
								BufferedWriter bufWriter = new BufferedWriter(new OutputStreamWriter(osFile, "utf-8"));
								String sContent = "";
								sContent = String.format("%s=", "CONN_IP");
								bufWriter.write(sContent);
								bufWriter.close();
							} catch (IOException exIO) {
								exIO.printStackTrace();
								return;
							}
						}
					}
				} else {
					return;
				}
			}
		}

		try {
			Properties prop = new Properties();
			// On the path that created a new file, streamInput is still null, so the properties
			// start empty and the rewrite below keeps only the requested key.
			if(streamInput != null) {
				prop.load(streamInput);
				streamInput.close();
				streamInput = null;
			}

			// Opening with false replaces the file, so all loaded entries are written back
			// together with the new key.
			OutputStream streamOutput = utilIO.getOutputStreamFromSD(sFileFullName, false);
			if(streamOutput != null) {
				prop.setProperty(sKeyName, sValue);
				prop.store(streamOutput, null);
				streamOutput.close();
				streamOutput = null;
				prop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * .dat 파일에서 값을 받아옴
	 * @param sFolderName 경로명칭
	 * @param sFilename 파일명
	 * @param sKeyName 키값
	 * @return 조회된 설정값
	 */
	static public String loadDataFile(String sFolderName, String sFilename, String sKeyName) {
		FileIOUtil utilIO = null;
		InputStream streamInput = null;
		Properties prop = null;
		String sFileFullName = null;

		// Mirrors saveDataFile's folder rule: only "system" maps to resource/<name>.dat.
		if(sFolderName.equals("system")) {
			sFileFullName = "resource/" + sFilename + ".dat";
		} else {
			return "";
		}

		try {
			utilIO = FileIOUtil.getInstance(g_MainActivity);
			if(utilIO == null ) return "";

			// Unlike saveDataFile, this reads only the SD copy, so a value present only in assets
			// gives an empty string.
			streamInput = utilIO.getInputStreamFromSD(sFileFullName);
			if(streamInput == null) return "";

			prop = new Properties();
			prop.load(streamInput);
			String value = prop.getProperty(sKeyName, "");

			streamInput.close();
			streamInput = null;
			prop = null;

			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean isNumericString(String str)
	{
		try
		{
			// Double.parseDouble accepts forms such as "1e3", "NaN" and surrounding whitespace, so
			// all of these count as numeric; null throws NullPointerException, which is not caught
			// here.
			Double.parseDouble(str);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
