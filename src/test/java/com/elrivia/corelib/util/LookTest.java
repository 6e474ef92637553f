/*
 * Tests the look layer under Robolectric. It covers ResourceManager's fonts, colour table and
 * named images, the CtlCommon colour lookups, DrawUtil's sign images, ImageManager's storage
 * reads, and the LayoutUtil and CtlStateColor helpers. Images and a colour table are written to
 * simulated external storage through FileIOUtil. ResourceManager.initInstance is then called again
 * so that the storage copy replaces the library's asset. writePng makes blank PNGs that differ
 * only in size, and size reads the width of a drawable's current state. Each assertion therefore
 * tells by width which file a lookup picked.
 */
package com.elrivia.corelib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LookTest
{
	/**
	 * These state sets flip a CtlStateDrawable between its two images; an empty set stands for
	 * unchecked.
	 */
	private static final int[] CHECKED = {android.R.attr.state_checked};
	private static final int[] UNCHECKED = {};

	/** Writes an n x n PNG to the app's storage (where updates put images); the size tells images apart. */
	private static void writePng(String sPath, int n) throws Exception
	{
		// The pixels are left blank, because only the width and height are checked.
		BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		// This needs a FileIOUtil instance to exist, which in this test only
		// ResourceManager.initInstance can have made after the field is cleared.
		OutputStream os = FileIOUtil.getInstance().getOutputStreamFromSD(sPath);
		os.write(bos.toByteArray());
		os.close();
	}

	private static int size(Drawable d)
	{
		// getCurrent returns the child chosen by the current state; for a plain drawable it
		// returns the drawable itself.
		return d.getCurrent().getIntrinsicWidth();
	}

	@Test
	public void fontsColoursImagesAndStateDrawables() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the singleton makes initInstance run without an initialised FileIOUtil, as at
		// app start. A leftover instance from another test would hide that case.
		FileIOUtil.m_oFileIOUtil = null;	// ResourceManager may be the app's first call
		ResourceManager.initInstance(app);
		assertNotNull(ResourceManager.getFont());
		assertNotNull(ResourceManager.getSignFont());
		assertTrue(ResourceManager.getFontSize(2) > ResourceManager.getFontSize(0));

		// the colour table among the library's assets; the app's copy in storage takes precedence
		assertEquals(Color.rgb(230, 0, 0), ResourceManager.getUpColor());
		// For byte 0xA0 the ticker lookup yields a fixed blue, while the general lookup follows
		// whatever getDownColor returns.
		assertEquals(Color.rgb(0, 0, 230), CtlCommon.getTickerAttrColor((byte) 0xA0, 0));
		assertEquals(ResourceManager.getDownColor(), CtlCommon.getAttrColor((byte) 0xA0, 0));
		assertEquals(CtlCommon.FLUCT_DOWN, CtlCommon.getStateFluct("5"));
		OutputStream os = FileIOUtil.getInstance().getOutputStreamFromSD("image/color.dat");
		// Only one row follows the header line. After initInstance runs again, the up colour
		// becomes its 000128000 (green 128), the down colour becomes Color.RED, and index 4
		// becomes NO_COLOR.
		os.write("3\n001 000128000\n".getBytes());
		os.close();
		ResourceManager.initInstance(app);
		assertEquals(Color.rgb(0, 128, 0), ResourceManager.getUpColor());
		assertEquals(Color.RED, ResourceManager.getDownColor());
		assertEquals(ResourceManager.NO_COLOR, ResourceManager.getColor(4));

		// images by name: on/off pair, theme variant first, disabled and nine-patch names
		writePng("image/btn_o.png", 5);
		writePng("image/btn_n.png", 6);
		writePng("image/btn_d.png", 7);
		writePng("image/logo.png", 8);
		writePng("image/themelogo.png", 9);
		writePng("image/frame.png", 10);
		writePng("image/tab19.png", 11);
		// "btn.png" finds the _o/_n pair and returns one state drawable instead of a single
		// bitmap.
		Drawable btn = ResourceManager.getImage("btn.png");
		assertTrue(btn instanceof CtlStateDrawable);
		btn.setState(CHECKED);
		assertEquals(5, size(btn));
		btn.setState(UNCHECKED);
		assertEquals(6, size(btn));
		// The disabled lookup picks btn_d, which is 7 wide.
		assertEquals(7, size(ResourceManager.getDisableImage("btn", false)));
		// With the theme flag true, themelogo (9 wide) is chosen over logo (8 wide).
		assertEquals(9, size(ResourceManager.getImage("logo", true)));
		// The ".9" is dropped from the name, so frame.png is loaded.
		assertEquals(10, size(ResourceManager.getImage("frame.9.png")));
		assertEquals(11, size(ResourceManager.getImage("tab19.9.png")));	// only a literal ".9" is stripped
		// a cached image outlives its file
		assertTrue(FileIOUtil.getInstance().removeFileFromSD("image/themelogo.png"));
		assertEquals(9, size(ResourceManager.getImage("logo", true)));
		// Without the theme flag the plain file, 8 wide, is returned and not the cached theme
		// image.
		assertEquals(8, size(ResourceManager.getImage("logo")));

		// the sign images the library draws are its own placeholders: red rise, blue fall
		assertEquals(Color.rgb(230, 0, 0), ((BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_up")).getBitmap().getPixel(6, 11));
		assertEquals(Color.rgb(0, 0, 230), ((BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_down")).getBitmap().getPixel(6, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		DrawUtil draw = new DrawUtil(app);
		// Sign codes 1, 2, 4 and 5 are each expected to draw one bullet image.
		for (int nSign : new int[] {1, 2, 4, 5})
			draw.drawSignImage(canvas, nSign, 0, 30);
		// The canvas shadow records a text description of each draw call. Splitting on "ic_bullet"
		// with limit -1 gives one more piece than there are matches, hence the minus one.
		assertEquals(4, shadowOf(canvas).getDescription().split("ic_bullet", -1).length - 1);

		// ImageManager reads any storage path; a state pair from "<name>_on/_off.png"
		writePng("image/sw_on.png", 5);
		writePng("image/sw_off.png", 6);
		ImageManager images = ImageManager.getInstance(app);
		assertEquals(8, images.readBitmapFromSD("image/logo.png").getWidth());
		// A missing file gives null.
		assertNull(images.readBitmapFromSD("image/none.png"));
		// "image/sw.png" resolves to sw_on and sw_off, and the checked state shows sw_on, 5 wide.
		CtlStateDrawable sw = images.getStateDrawableFromSD("image/sw.png");
		sw.setState(CHECKED);
		assertEquals(5, size(sw));

		// LayoutUtil, CtlStateColor
		Button button = LayoutUtil.makeButton(app, "btn", "OK");
		assertTrue(button.getBackground() instanceof CtlStateDrawable);
		// assertSame shows that the button shares ResourceManager's font instance.
		assertSame(ResourceManager.getFont(), button.getTypeface());
		TextView tv = new TextView(app);
		// 50 here is an opacity percent: 255 × 50 / 100 = 127.5, truncated to 0x7F and placed
		// before the hexadecimal text 336699.
		LayoutUtil.setFont(tv, 1, 0, 20, 50, "336699", Gravity.CENTER);
		assertEquals(0x7F336699, tv.getCurrentTextColor());
		// At 100 percent the alpha is 0xFF; the int colour carries only the RGB part.
		LayoutUtil.setFont(tv, 0, 0, 20, 100, 0x336699, Gravity.CENTER);
		assertEquals(0xFF336699, tv.getCurrentTextColor());
		// Black with its alpha masked off is 0, and it still comes out as opaque black, so a zero
		// RGB does not mean "no colour".
		LayoutUtil.setFont(tv, 0, 0, 20, 100, Color.BLACK & 0xFFFFFF, Gravity.CENTER);
		assertEquals(Color.BLACK, tv.getCurrentTextColor());
		ColorStateList colors = CtlStateColor.getColorEnable(Color.RED, Color.GREEN, Color.GRAY);
		// A state set without state_enabled counts as disabled and gives the third colour; enabled
		// plus checked gives the first.
		assertEquals(Color.GRAY, colors.getColorForState(new int[] {-android.R.attr.state_enabled}, 0));
		assertEquals(Color.RED, colors.getColorForState(new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
		colors = CtlStateColor.getColor(Color.RED, Color.GREEN, Color.BLUE);
		// In getColor, window-focused plus pressed picks the third colour, blue.
		assertEquals(Color.BLUE, colors.getColorForState(new int[] {android.R.attr.state_window_focused, android.R.attr.state_pressed}, 0));
	}
}
