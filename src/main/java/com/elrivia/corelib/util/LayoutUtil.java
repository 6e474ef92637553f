/*
 * Static helpers that build and style Android views in code: they attach children to containers
 * with sizes and margins, set fonts and colors, adjust padding and layout params, and place
 * compound drawables. Other helpers crop bitmaps to circles, rotate or fade drawables, and space
 * letters. The Retina, RetinaRate and Calc variants first scale each number through
 * Util.retinaResize or Util.calcResize, passing 1 for horizontal values and 0 for vertical ones.
 * They then hand the results to addChild or addChildWeight, which pick a LayoutParams subclass by
 * container type and turn off drawing caches through noCacheAnimation. The class holds no mutable
 * state.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LayoutUtil {
	static final boolean AUTO_NOCACHE = true;

	/**
	 * Shorthand with zero margins on all four sides.
	 */
	public static void addChildRetina(ViewGroup vg, View v, int w, int h) {
		addChildRetina(vg, v, w, h, 0, 0, 0, 0);
	}

	/**
	 * Shorthand that sets only left and top margins; right and bottom are zero.
	 */
	public static void addChildRetina(ViewGroup vg, View v, int w, int h, int l, int t) {
		addChildRetina(vg, v, w, h, l, t, 0, 0);
	}

	/**
	 * WRAP_CONTENT and MATCH_PARENT sizes are passed through unscaled, because scaling would turn
	 * these negative sentinels into meaningless pixel counts; every margin is always scaled.
	 */
	public static void addChildRetina(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 0);
		}
		addChild(vg, v, _w, _h, _l, _t, _r, _b);
	}

	/**
	 * Same scaling as the overload above, but the gravity is forwarded so the gravity form of
	 * addChild applies it.
	 */
	public static void addChildRetina(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b, int gravity) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 0);
		}
		addChild(vg, v, _w, _h, _l, _t, _r, _b, gravity);
	}

	public static void addChildRetinaRate(ViewGroup vg, View v, int w, int h) {
		addChildRetinaRate(vg, v, w, h, 0, 0, 0, 0);
	}

	public static void addChildRetinaRate(ViewGroup vg, View v, int w, int h, int l, int t) {
		addChildRetinaRate(vg, v, w, h, l, t, 0, 0);
	}

	/**
	 * Unlike addChildRetina, the height is scaled with flag 1, the same flag used for widths, so
	 * both dimensions go through the same call. Margins still use 1 for left/right and 0 for
	 * top/bottom.
	 */
	public static void addChildRetinaRate(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 1);
		}
		addChild(vg, v, _w, _h, _l, _t, _r, _b);
	}

	public static void addChildRetinaRate(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b, int gravity) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 1);
		}
		addChild(vg, v, _w, _h, _l, _t, _r, _b, gravity);
	}

	/**
	 * Weight helpers scale sizes and margins exactly like addChildRetina, but they end in
	 * addChildWeight, so the child is added only when the container is a LinearLayout.
	 */
	public static void addChildWeightRetina(ViewGroup vg, View v, int w, int h, float weight) {
		addChildWeightRetina(vg, v, w, h, weight, 0, 0, 0, 0);
	}

	public static void addChildWeightRetina(ViewGroup vg, View v, int w, int h, float weight, int l, int t) {
		addChildWeightRetina(vg, v, w, h, weight, l, t, 0, 0);
	}

	public static void addChildWeightRetina(ViewGroup vg, View v, int w, int h, float weight, int l, int t, int r, int b, int gravity) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 0);
		}
		addChildWeight(vg, v, _w, _h, weight, _l, _t, _r, _b, gravity);
	}

	public static void addChildWeightRetina(ViewGroup vg, View v, int w, int h, float weight, int l, int t, int r, int b) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.retinaResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.retinaResize(h, 0);
		}
		addChildWeight(vg, v, _w, _h, weight, _l, _t, _r, _b);
	}

	public static void addChildCalc(ViewGroup vg, View v, int w, int h) {
		addChildCalc(vg, v, w, h, 0, 0, 0, 0);
	}

	public static void addChildCalc(ViewGroup vg, View v, int w, int h, int l, int t) {
		addChildCalc(vg, v, w, h, l, t, 0, 0);
	}

	/**
	 * Same flow as addChildRetina, with Util.calcResize in place of Util.retinaResize.
	 */
	public static void addChildCalc(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b) {
		int _l = Util.calcResize(l, 1);
		int _t = Util.calcResize(t, 0);
		int _r = Util.calcResize(r, 1);
		int _b = Util.calcResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.calcResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.calcResize(h, 0);
		}
		addChild(vg, v, _w, _h, _l, _t, _r, _b);
	}

	/**
	 * The int weight widens to float when addChildWeight builds LinearLayout.LayoutParams.
	 */
	public static void addChildWeightCalc(ViewGroup vg, View v, int w, int h, int weight) {
		addChildWeightCalc(vg, v, w, h, weight, 0, 0, 0, 0);
	}

	public static void addChildWeightCalc(ViewGroup vg, View v, int w, int h, int weight, int l, int t) {
		addChildWeightCalc(vg, v, w, h, weight, l, t, 0, 0);
	}

	public static void addChildWeightCalc(ViewGroup vg, View v, int w, int h, int weight, int l, int t, int r, int b) {
		int _l = Util.calcResize(l, 1);
		int _t = Util.calcResize(t, 0);
		int _r = Util.calcResize(r, 1);
		int _b = Util.calcResize(b, 0);
		int _w = 0;
		if (isDefineValue(w)) {
			_w = w;
		} else {
			_w = Util.calcResize(w, 1);
		}
		int _h = 0;
		if (isDefineValue(h)) {
			_h = h;
		} else {
			_h = Util.calcResize(h, 0);
		}
		addChildWeight(vg, v, _w, _h, weight, _l, _t, _r, _b);
	}

	public static void addChild(ViewGroup vg, View v, int w, int h) {
		addChild(vg, v, w, h, 0, 0, 0, 0);
	}

	public static void addChild(ViewGroup vg, View v, int w, int h, int l, int t) {
		addChild(vg, v, w, h, l, t, 0, 0);
	}

	/**
	 * Sizes and margins arrive already in pixels. The params class must match the container so
	 * that the margins are honored.
	 */
	public static void addChild(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b) {

		if (vg instanceof FrameLayout) {
			// LEFT|TOP gravity makes the margins act as offsets from the frame's top-left corner.
			// Example: l=10, t=20 places the child 10px right of and 20px below that corner.
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h, Gravity.LEFT | Gravity.TOP);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
		} else if (vg instanceof RelativeLayout) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
		} else if (vg instanceof LinearLayout) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
		} else {
			// Plain ViewGroup.LayoutParams carry no margins, so l, t, r and b are dropped for any
			// other container type.
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(w, h);
			vg.addView(v, p);
		}

		// Caching is turned off for every added child, whatever the container type.
		noCacheAnimation(v);
	}

	public static void addChild(ViewGroup vg, View v, int w, int h, int l, int t, int r, int b, int gravity) {
		if (vg instanceof FrameLayout) {
			FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, h, gravity);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
		} else if (vg instanceof RelativeLayout) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, h);
			p.setMargins(l, t, r, b);
			((RelativeLayout) vg).setGravity(gravity);
			vg.addView(v, p);
		} else if (vg instanceof LinearLayout) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h);
			p.setMargins(l, t, r, b);
			((LinearLayout) vg).setGravity(gravity);
			vg.addView(v, p);
		} else {
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(w, h);
			vg.addView(v, p);
		}

		noCacheAnimation(v);
	}

	public static void addChildWeight(ViewGroup vg, View v, int w, int h, int weight) {
		addChildWeight(vg, v, w, h, weight, 0, 0, 0, 0);
	}

	public static void addChildWeight(ViewGroup vg, View v, int w, int h, int weight, int l, int t) {
		addChildWeight(vg, v, w, h, weight, l, t, 0, 0);
	}

	/**
	 * Only a LinearLayout receives the child. For any other container the view is not added, but
	 * noCacheAnimation still runs on it.
	 */
	public static void addChildWeight(ViewGroup vg, View v, int w, int h, float weight, int l, int t, int r, int b) {
		if (vg instanceof LinearLayout) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h, weight);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
		}

		noCacheAnimation(v);
	}

	public static void addChildWeight(ViewGroup vg, View v, int w, int h, float weight, int l, int t, int r, int b, int gravity) {
		if (vg instanceof LinearLayout) {
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(w, h, weight);
			p.setMargins(l, t, r, b);
			vg.addView(v, p);
			((LinearLayout) vg).setGravity(gravity);
		}

		noCacheAnimation(v);
	}

	/**
	 * bold 0 with type 1 sets the regular font and with type 2 the numeric font. bold 1 with type
	 * 1 sets the bold font. Any other bold value sets the regular font. Other combinations leave
	 * the typeface unchanged. The size is scaled with flag 1 and applied in raw pixels.
	 */
	public static void setFontSize(View v, int type, int bold, int size) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			switch (bold) {
			case 0:
				if (type == 1) {
					tv.setTypeface(ResourceManager.getFont());
				} else if (type == 2) {
					tv.setTypeface(ResourceManager.getNumericFont());
				}
				break;
			case 1:
				if (type == 1) {
					tv.setTypeface(ResourceManager.getFontBold());
				}
				break;
			default:
				tv.setTypeface(ResourceManager.getFont());
				break;
			}
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.retinaResize(size, 1));
		}
	}

	/**
	 * One opacity and color serve as both the on and the off color.
	 */
	public static void setFont(View v, int type, int bold, int size, int opacity, int color, int gravity) {
		setFont(v, type, bold, size, opacity, color, opacity, color, gravity);
	}

	public static void setFont(View v, int type, int bold, int size, int opaOn, int colorOn, int opaOff, int colorOff, int gravity) {
		// Each int color is reduced to its six RGB hex digits, so any alpha in it is discarded;
		// the opacity arguments supply the alpha instead.
		setFont(v, type, bold, size, opaOn, getColorToHex(colorOn), opaOff, getColorToHex(colorOff), gravity);
	}

	/**
	 * The six RGB hex digits, with or without an alpha byte in color. Example: 0xFF336699 and
	 * 0x336699 both give "ff336699", returned as "336699".
	 */
	public static String getColorToHex(int color) {
		String temp;
		temp = Integer.toHexString(color | 0xFF000000);
		return temp.substring(2, temp.length()).trim();
	}

	public static void setFont(View v, int type, int bold, int size, int opacity, String color, int gravity) {
		setFont(v, type, bold, size, opacity, color, opacity, color, gravity);
	}

	/**
	 * The opacity and hex color for each state become one ARGB int through getHexaColor.
	 * CtlStateColor.getColor then combines the on and off values for setTextColor.
	 */
	public static void setFont(View v, int type, int bold, int size, int opaOn, String colorOn, int opaOff, String colorOff, int gravity) {
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			switch (bold) {
			case 0:
				if (type == 1) {
					tv.setTypeface(ResourceManager.getFont());
				} else if (type == 2) {
					tv.setTypeface(ResourceManager.getNumericFont());
				}
				break;
			case 1:
				if (type == 1) {
					tv.setTypeface(ResourceManager.getFontBold());
				}
				break;
			default:
				tv.setTypeface(ResourceManager.getFont());
				break;
			}
			tv.setTextColor(CtlStateColor.getColor(getHexaColor(opaOn, colorOn), getHexaColor(opaOff, colorOff)));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.retinaResize(size, 1));
			tv.setGravity(gravity);
		}
	}

	/**
	 * Color.parseColor receives "#AARRGGBB" and throws IllegalArgumentException if color is not
	 * valid hex.
	 */
	public static int getHexaColor(int opacity, String color) {
		return Color.parseColor(getHexaColorString(opacity, color));
	}

	/**
	 * opacity is a percentage from 0 to 100 and becomes an alpha byte by integer math. Example: 50
	 * gives 255*50/100 = 127, which is "7f", so "#336699" becomes "#7f336699".
	 */
	public static String getHexaColorString(int opacity, String color) {
		String PREFIX = "#";
		String alpha = Integer.toHexString((255 * opacity / 100));
		// Pads single-digit alphas. Example: opacity 2 gives 5, which is "5" and becomes "05", so
		// the string keeps eight hex digits.
		if (alpha.length() < 2)
			alpha = "0" + alpha;

		String defColor = color;
		// replace removes every '#' in the string, not only the leading one.
		if (color.startsWith(PREFIX)) {
			defColor = color.replace(PREFIX, "");
		}

		return PREFIX + alpha + defColor;
	}

	/**
	 * Divides points by 0.74. Example: 74pt gives 100px. The context argument is not read.
	 */
	public static float getPixelFromPT(Context context, int pt) {
		float px = 0;
		px = pt / 0.74f;
		return px;
	}

	/**
	 * The inverse of getPixelFromPT. Example: 100px gives 74pt.
	 */
	public static float getPointFromPX(Context context, int px) {
		float pt = 0;
		pt = px * 0.74f;
		return pt;
	}

	/**
	 * Left and right padding use the horizontal flag 1, and top and bottom use the vertical flag
	 * 0, matching the margin helpers.
	 */
	public static void setPaddingRetina(View v, int l, int t, int r, int b) {
		int _l = Util.retinaResize(l, 1);
		int _t = Util.retinaResize(t, 0);
		int _r = Util.retinaResize(r, 1);
		int _b = Util.retinaResize(b, 0);

		v.setPadding(_l, _t, _r, _b);
	}

	public static void setLayoutParams(View v, int w, int h, int left, int top) {
		setLayoutParams(v, w, h, left, top, 0, 0);
	}

	/**
	 * Edits the view's existing params object in place. The three known params types each keep
	 * sentinel sizes unscaled and scale their margins.
	 */
	public static void setLayoutParams(View v, int w, int h, int left, int top, int right, int bottom) {

		LayoutParams p = v.getLayoutParams();

		if (p instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) p;
			if (isDefineValue(w)) {
				p1.width = w;
			} else {
				p1.width = Util.retinaResize(w, 1);
			}
			if (isDefineValue(h)) {
				p1.height = h;
			} else {
				p1.height = Util.retinaResize(h, 0);
			}
			int _l = Util.retinaResize(left, 1);
			int _t = Util.retinaResize(top, 0);
			int _r = Util.retinaResize(right, 1);
			int _b = Util.retinaResize(bottom, 0);
			p1.setMargins(_l, _t, _r, _b);
		} else if (p instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) p;
			if (isDefineValue(w)) {
				p1.width = w;
			} else {
				p1.width = Util.retinaResize(w, 1);
			}
			if (isDefineValue(h)) {
				p1.height = h;
			} else {
				p1.height = Util.retinaResize(h, 0);
			}
			int _l = Util.retinaResize(left, 1);
			int _t = Util.retinaResize(top, 0);
			int _r = Util.retinaResize(right, 1);
			int _b = Util.retinaResize(bottom, 0);
			p1.setMargins(_l, _t, _r, _b);
		} else if (p instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams p1 = (FrameLayout.LayoutParams) p;
			if (isDefineValue(w)) {
				p1.width = w;
			} else {
				p1.width = Util.retinaResize(w, 1);
			}
			if (isDefineValue(h)) {
				p1.height = h;
			} else {
				p1.height = Util.retinaResize(h, 0);
			}
			int _l = Util.retinaResize(left, 1);
			int _t = Util.retinaResize(top, 0);
			int _r = Util.retinaResize(right, 1);
			int _b = Util.retinaResize(bottom, 0);
			p1.setMargins(_l, _t, _r, _b);
		} else {
			// The fallback path has no margins to set, so left, top, right and bottom are not used
			// here.
			if (p == null) {
				p = new ViewGroup.LayoutParams(Util.retinaResize(w, 1), Util.retinaResize(h, 0));
			} else {
				p.width = Util.retinaResize(w, 1);
				p.height = Util.retinaResize(h, 0);
			}
		}
	}

	/**
	 * For LinearLayout and RelativeLayout, gravity positions the view's own children. For
	 * FrameLayout it is written into the view's own params, which places the view in its parent.
	 * That cast needs the view's params to be FrameLayout.LayoutParams, or it throws.
	 */
	public static void setLayoutParams(View v, int w, int h, int left, int top, int right, int bottom, int gravity) {
		if (v instanceof LinearLayout) {
			((LinearLayout) v).setGravity(gravity);
		} else if (v instanceof RelativeLayout) {
			((RelativeLayout) v).setGravity(gravity);
		} else if (v instanceof FrameLayout) {
			LayoutParams p = v.getLayoutParams();
			((FrameLayout.LayoutParams) p).gravity = gravity;
		}
		setLayoutParams(v, w, h, left, top, right, bottom);
	}

	/**
	 * Only LinearLayout.LayoutParams are changed. For any other params type the call does nothing.
	 */
	public static void setLayoutParamsWeight(View v, int w, int h, int left, int top, int right, int bottom, int weight) {
		LayoutParams p = v.getLayoutParams();

		if (p instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) p;
			if (isDefineValue(w)) {
				p1.width = w;
			} else {
				p1.width = Util.retinaResize(w, 1);
			}
			p1.weight = weight;
			if (isDefineValue(h)) {
				p1.height = h;
			} else {
				p1.height = Util.retinaResize(h, 0);
			}
			int _l = Util.retinaResize(left, 1);
			int _t = Util.retinaResize(top, 0);
			int _r = Util.retinaResize(right, 1);
			int _b = Util.retinaResize(bottom, 0);
			p1.setMargins(_l, _t, _r, _b);
		}
	}

	public static void setLayoutParamsWeight(View v, int w, int h, int left, int top, int right, int bottom, int weight, int gravity) {
		if (v instanceof LinearLayout) {
			((LinearLayout) v).setGravity(gravity);
		} else if (v instanceof RelativeLayout) {
			((RelativeLayout) v).setGravity(gravity);
		} else if (v instanceof FrameLayout) {
			LayoutParams p = v.getLayoutParams();
			((FrameLayout.LayoutParams) p).gravity = gravity;
		}
		setLayoutParamsWeight(v, w, h, left, top, right, bottom, weight);
	}

	/**
	 * True for WRAP_CONTENT (-2) and MATCH_PARENT (-1). FILL_PARENT has the same value as
	 * MATCH_PARENT, so its branch matches nothing new. Callers use the result to skip scaling
	 * these sentinels.
	 */
	public static boolean isDefineValue(int value) {
		boolean isDefind = false;
		if (value == LayoutParams.WRAP_CONTENT) {
			isDefind = true;
		} else if (value == LayoutParams.MATCH_PARENT) {
			isDefind = true;
		} else if (value == LayoutParams.FILL_PARENT) {
			isDefind = true;
		}
		return isDefind;
	}

	/**
	 * Drawable bounds are scaled with the same axis flags as margins. nType 0 places the drawable
	 * on the left and 1 on the right. Any other value attaches nothing, though the padding is
	 * still set. Views that are not Button, EditText or CheckedTextView are left unchanged, but
	 * the drawable's bounds are still modified.
	 */
	public static void setBtnCompoundImage(View v, Drawable draw, int left, int top, int right, int bottom, int nType, int nPadding) {
		int _l = Util.retinaResize(left, 1);
		int _t = Util.retinaResize(top, 0);
		int _r = Util.retinaResize(right, 1);
		int _b = Util.retinaResize(bottom, 0);
		draw.setBounds(_l, _t, _r, _b);
		if (v instanceof Button) {
			Button btn = (Button) v;
			switch (nType) {
			case 0:
				btn.setCompoundDrawables(draw, null, null, null);
				break;
			case 1:
				btn.setCompoundDrawables(null, null, draw, null);
				break;
			default:
				break;
			}
			int _nPadding = Util.retinaResize(nPadding, 1);
			btn.setCompoundDrawablePadding(_nPadding);
		} else if (v instanceof EditText) {
			EditText edt = (EditText) v;
			switch (nType) {
			case 0:
				edt.setCompoundDrawables(draw, null, null, null);
				break;
			case 1:
				edt.setCompoundDrawables(null, null, draw, null);
				break;
			default:
				break;
			}
			int _nPadding = Util.retinaResize(nPadding, 1);
			edt.setCompoundDrawablePadding(_nPadding);
		} else if (v instanceof CheckedTextView) {
			CheckedTextView cktv = (CheckedTextView) v;
			switch (nType) {
			case 0:
				cktv.setCompoundDrawables(draw, null, null, null);
				break;
			case 1:
				cktv.setCompoundDrawables(null, null, draw, null);
				break;
			default:
				break;
			}
			int _nPadding = Util.retinaResize(nPadding, 1);
			cktv.setCompoundDrawablePadding(_nPadding);
		}
	}

	/**
	 * ResourceManager.getImage supplies the drawable. setBountsAndSide-style placement then
	 * follows the Drawable overload above.
	 */
	public static void setBtnCompoundImage(View v, String strImg, int left, int top, int right, int bottom, int nType, int nPadding) {
		Drawable draw = ResourceManager.getImage(strImg);
		setBtnCompoundImage(v, draw, left, top, right, bottom, nType, nPadding);
	}

	/**
	 * The font is set before the background. The background is the drawable that
	 * ResourceManager.getImage returns for btnimg.
	 */
	public static Button makeButton(Context context, String btnimg, String text) {
		Button btn = new Button(context);
		btn.setTypeface(ResourceManager.getFont());
		btn.setText(text);

		Drawable draw = ResourceManager.getImage(btnimg);
		btn.setBackgroundDrawable(draw);

		return btn;
	}

	/**
	 * Returns a new bitmap of the same size, showing only a centered circle of the source. The
	 * radius is the smaller half-dimension. Example: a 200x100 source gives center (100,50) and
	 * radius 50. Pixels outside the circle stay transparent.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

		final Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);

		int halfWidth = bitmap.getWidth() / 2;
		int halfHeight = bitmap.getHeight() / 2;
		if (halfWidth > halfHeight) {
			// Integer halving means an odd side rounds down. Example: a width of 101 gives a
			// center x of 50.
			canvas.drawCircle(halfWidth, halfHeight, halfHeight, paint);
		} else {
			canvas.drawCircle(halfWidth, halfHeight, halfWidth, paint);
		}

		// SRC_IN keeps source pixels only where the circle has already painted the destination.
		// Drawing the circle first is therefore required, or nothing would show.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Does nothing if either argument is null. CENTER_CROP fills the view with the circular image,
	 * trimming overflow rather than letterboxing.
	 */
	public static void setCropBitmap(ImageView iv, Bitmap bitmap) {
		if (iv != null && bitmap != null) {
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			BitmapDrawable backgroundDraw = new BitmapDrawable(iv.getContext().getResources(), getCroppedBitmap(bitmap));
			iv.setImageDrawable(backgroundDraw);
		}
	}

	/**
	 * Sets the circular crop as the background rather than the image, so it stretches to the
	 * view's bounds.
	 */
	public static void setCropBitmapBackgroup(View iv, Bitmap bitmap) {
		if (iv != null && bitmap != null) {
			Drawable backgroundDraw = new BitmapDrawable(iv.getContext().getResources(), getCroppedBitmap(bitmap));
			iv.setBackgroundDrawable(backgroundDraw);
		}
	}

	/**
	 * w and h are not read; the result is the same as the two-argument overload.
	 */
	public static void setCropBitmapBackgroup(View iv, Bitmap bitmap, int w, int h) {
		if (iv != null && bitmap != null) {
			Drawable backgroundDraw = new BitmapDrawable(iv.getContext().getResources(), getCroppedBitmap(bitmap));
			iv.setBackgroundDrawable(backgroundDraw);
		}
	}

	/**
	 * Scales the source into a dstW x dstH output and clips it to a circle inset by mar. Example:
	 * 100x80 with mar 5 gives halves 45 and 35, a center at (50,40) after translation, and radius
	 * 35. There is no null check, unlike the other overloads.
	 */
	public static void setCropBitmapBackgroup(View iv, Bitmap bitmap, int dstW, int dstH, int mar) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
		final Rect rectScr = new Rect(0, 0, w, h);
		final Rect rectDst = new Rect(0, 0, dstW, dstH);

		final Canvas canvas = new Canvas(output);

		int halfWidth = dstW / 2 - mar;
		int halfHeight = dstH / 2 - mar;

		paint.reset();
		paint.setAntiAlias(true);
		// Translating by mar moves the circle center from (halfWidth, halfHeight) to (dstW/2,
		// dstH/2). The reverse translation then lets the bitmap fill the full destination
		// rectangle.
		canvas.translate(mar, mar);
		canvas.drawCircle(halfWidth, halfHeight, halfWidth > halfHeight ? halfHeight : halfWidth, paint);
		canvas.translate(-mar, -mar);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rectScr, rectDst, paint);
		// The input bitmap is recycled here, so the caller must not draw or reuse it after this
		// call.
		bitmap.recycle();

		BitmapDrawable backgroundDraw = new BitmapDrawable(iv.getContext().getResources(), output);
		iv.setBackgroundDrawable(backgroundDraw);
	}

	/**
	 * ViewGroups also lose their animation and children-drawn caches. Other views only lose their
	 * drawing cache.
	 */
	public static void noCacheAnimation(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			vg.setAlwaysDrawnWithCacheEnabled(false);
			vg.setAnimationCacheEnabled(false);
			vg.setDrawingCacheEnabled(false);
		} else {
			v.setDrawingCacheEnabled(false);
		}
	}

	@SuppressWarnings("deprecation")
	public static Drawable rotateDrawable(Drawable draw, final float angle) {
		Drawable[] layers = new Drawable[1];
		layers[0] = draw;
		LayerDrawable disabledLayer = new LayerDrawable(layers) {
			@Override
			public void draw(Canvas canvas) {
				// save and restore undo the rotation after drawing, so later drawing on the same
				// canvas is not rotated.
				canvas.save();
				canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
				super.draw(canvas);
				canvas.restore();
			}
		};

		return disabledLayer;
	}

	/**
	 * draw must be a BitmapDrawable or the cast throws, and its intrinsic size must be positive
	 * for createBitmap. The source is drawn rotated about the canvas center with alpha 0 to 255,
	 * and the copy becomes the view's background.
	 */
	public static void setAlphaDrawable(View v, Drawable draw, float angle, int alpha) {
		Bitmap enabledBitmap = ((BitmapDrawable) draw).getBitmap();
		Bitmap disabledBitmap = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(disabledBitmap);
		canvas.rotate(angle, canvas.getWidth() / 2, canvas.getHeight() / 2);
		Paint paint = new Paint();
		paint.setAlpha(alpha);
		canvas.drawBitmap(enabledBitmap, 0, 0, paint);
		BitmapDrawable disabled = new BitmapDrawable(v.getResources(), disabledBitmap);
		v.setBackgroundDrawable(disabled);
	}

	/**
	 * Rebuilds the text from toString(), so any existing spans are dropped. Calling it again on
	 * the result inserts further spaces between the ones already there.
	 */
	public static void setLetterSpacing(TextView tv, float letterSpacing) {
		letterSpacing = Util.retinaResize(letterSpacing, 1);

		StringBuilder builder = new StringBuilder();
		String originalText = tv.getText().toString();
		int len = originalText.length();

		for (int i = 0; i < len; i++) {
			builder.append(originalText.charAt(i));
			if (i + 1 < len) {
				builder.append("\u00A0");
			}
		}

		SpannableString finalText = new SpannableString(builder.toString());
		int _len = builder.toString().length();
		// With 0 or 1 characters nothing was inserted, so no spans are added.
		if (len > 1) {
			// scale the inserted no-break spaces to produce the spacing
			for (int i = 1; i < _len; i += 2) {
				// Scale factor is (letterSpacing + 1) / 10 of a normal space width. Example: a
				// scaled spacing of 4 gives 0.5, which is half a space between letters.
				finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(finalText, TextView.BufferType.SPANNABLE);
	}

	/**
	 * A null view is ignored. The drawable comes from ResourceManager.getImage.
	 */
	public static void setBackground(View v, String res) {
		if (v != null) {
			v.setBackgroundDrawable(ResourceManager.getImage(res));
		}
	}

	/**
	 * Same as setBackground but loads through ResourceManager.getSingleImage.
	 */
	public static void setBackgroundSingle(View v, String res) {
		if (v != null) {
			v.setBackgroundDrawable(ResourceManager.getSingleImage(res));
		}
	}
}
