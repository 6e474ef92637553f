/*
 * Draws small up/down markers onto an Android Canvas: filled triangles and arrows built from a
 * reused Path, sign bitmaps looked up by name through ResourceManager, and single sign characters
 * taken from a char table and drawn in a sign typeface. All methods share one anti-aliased paint,
 * created in init, and one Path. Each call resets the Path before building it and wraps its
 * drawing in canvas.save/restore, so rotations and translations do not reach the caller. Paint
 * color, text size and typeface are never reset, so a value set by one call stays in effect until
 * a later call overwrites it.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

public class DrawUtil {
    /**
     * A Paint subtype, since it is passed to drawPath, drawBitmap and drawText; init replaces it,
     * which drops any color, size or typeface set earlier.
     */
    DrawPaint m_oPaint;
    /**
     * Reused by every triangle and arrow call; reset clears the previous contour before each new
     * one is built.
     */
    Path m_oPath = new Path();

    public DrawUtil(Context context) {
        this.init(context);
    }

    /**
     * Called by the constructor; calling it again installs a fresh paint with only anti-aliasing
     * set.
     */
    public void init(Context context) {
        m_oPaint = new DrawPaint(context);
        m_oPaint.setAntiAlias(true);
    }

    /**
     * Draws a triangle centered in the largest square that fits the box: the longer side is cut to
     * the shorter one, and half the difference becomes dx or dy. A 30x20 box gives dx=5 and a
     * 20-pixel square, so the apex sits at (x+15, y+5) and the base runs from x+10 to x+20 at
     * y+15. Upright triangles are red; with bReverse the paint turns blue and the canvas rotates
     * 180 degrees about (x+15, y+10), flipping the same path to point down within the same band.
     */
    @Deprecated
    public void drawTriangle(Canvas canvas, int nX, int nY, int nWidth, int nHeight, boolean bReverse) {
        int x, y, w, h, dx, dy, _w1, _w2, _h1, _h2;
        x = nX;
        y = nY;
        w = nWidth;
        h = nHeight;
        dx = 0;
        dy = 0;
        // The shift halves the surplus and drops an odd remainder, so a 21x30 box gives dy=4.
        if (w < h) {
            dy = (h - w) >> 1;
            h = w;
        } else if (w > h) {
            dx = (w - h) >> 1;
            w = h;
        }
        // The shifts truncate. With w=20: _w1=10, _w2=5, giving an apex at x+10 and a base from
        // x+5 to x+15 (each plus dx), at a quarter of the side from the top and bottom.
        _w1 = w >> 1;
        _w2 = w >> 2;
        _h1 = h >> 1;
        _h2 = h >> 2;

        canvas.save();
        m_oPath.reset();
        m_oPath.moveTo(x + _w1 + dx, y + _h2 + dy);
        m_oPath.lineTo(x + _w2 + dx, y + h - _h2 + dy);
        m_oPath.lineTo(x + w - _w2 + dx, y + h - _h2 + dy);
        m_oPath.close();

        // The rotation is set after the path is built and before drawing, and the restore undoes
        // it, leaving the caller's canvas matrix unchanged.
        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            canvas.rotate((float) 180, (float) (x + _w1 + dx), (float) (y + _h1 + dy));
        } else {
            m_oPaint.setColor(Color.RED);
        }
        canvas.drawPath(m_oPath, m_oPaint);
        canvas.restore();
    }

    /**
     * Float twin of the int version, using exact division instead of shifts, so nothing is lost to
     * truncation: a 21x30 box gives dy=4.5.
     */
    @Deprecated
    public void drawTriangle(Canvas canvas, float fX, float fY, float fWidth, float fHeight, boolean bReverse) {
        float x, y, w, h, dx, dy, _w1, _w2, _h1, _h2;
        x = fX;
        y = fY;
        w = fWidth;
        h = fHeight;
        dx = 0;
        dy = 0;
        if (w < h) {
            dy = (h - w) / 2;
            h = w;
        } else if (w > h) {
            dx = (w - h) / 2;
            w = h;
        }
        _w1 = w / 2f;
        _w2 = w / 4f;
        _h1 = h / 2f;
        _h2 = h / 4f;

        canvas.save();
        m_oPath.reset();
        m_oPath.moveTo(x + _w1 + dx, y + _h2 + dy);
        m_oPath.lineTo(x + _w2 + dx, y + h - _h2 + dy);
        m_oPath.lineTo(x + (w - _w2) + dx, y + h - _h2 + dy);
        m_oPath.close();

        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            canvas.rotate(180f, x + _w1 + dx, y + _h1 + dy);
        } else {
            m_oPaint.setColor(Color.RED);
        }
        canvas.drawPath(m_oPath, m_oPaint);
        canvas.restore();
    }

    /**
     * Draws an arrow as a rectangular shaft plus a triangular head, both inside the centered
     * square computed as in drawTriangle. With a 40x40 box, _w2=_h2=10 and the shaft spans x+16 to
     * x+24. Upright, the shaft moves down 10 to y+20..y+35 and the head, built at y+15..y+35,
     * moves up 10 to y+5..y+25, giving an up arrow. Reversed, the shaft moves up 5 to y+5..y+20
     * and the head is rotated about (x+20, y+25) to span y+15..y+35, pointing down.
     */
    @Deprecated
    public void drawArr(Canvas canvas, int nX, int nY, int nWidth, int nHeight, boolean bReverse) {
        int x, y, w, h, dx, dy, _w1, _w2, _h1, _h2;
        x = nX;
        y = nY;
        w = nWidth;
        h = nHeight;
        dx = 0;
        dy = 0;
        if (w < h) {
            dy = (h - w) / 2;
            h = w;
        } else if (w > h) {
            dx = (w - h) / 2;
            w = h;
        }
        _w1 = w >> 1;
        _w2 = w >> 2;
        _h1 = h >> 1;
        _h2 = h >> 2;

        //just rect
        canvas.save();
        // The shaft and the head each get their own save/restore, so the shaft's translation does
        // not shift the head.
        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            // The negation happens before the integer division, which truncates toward zero: _h2=5
            // shifts by -2.
            canvas.translate(0f, -_h2 / 2);

        } else {
            m_oPaint.setColor(Color.RED);
            canvas.translate(0f, _h2);
        }
        // The fifths use integer arithmetic, so the shaft is roughly the middle fifth of the
        // square: w=42 gives offsets 16 and 25.
        canvas.drawRect((x + dx + w * 2 / 5), (y + _h2 + dy),
                (x + dx + w * 3 / 5), (y + _h1 + dy + _h2 / 2), m_oPaint);
        canvas.restore();

        //just triangle
        canvas.save();
        m_oPath.reset();
        m_oPath.moveTo(x + _w1 + dx, y + _h2 + dy + (_h2 / 2));
        m_oPath.lineTo(x + _w2 + dx, y + h - _h2 + dy + (_h2 / 2));
        m_oPath.lineTo(x + w - _w2 + dx, y + h - _h2 + dy + (_h2 / 2));
        m_oPath.close();

        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            canvas.rotate((float) 180, (float) (x + _w1 + dx), (float) (y + _h1 + dy + (_h2 / 2)));
        } else {
            m_oPaint.setColor(Color.RED);
            canvas.translate(0f, -_h2);
        }
        canvas.drawPath(m_oPath, m_oPaint);
        canvas.restore();
    }

    /**
     * Float form of the int arrow with the same layout; the fifths and quarters are exact, so w=42
     * gives shaft offsets 16.8 and 25.2.
     */
    @Deprecated
    public void drawArr(Canvas canvas, float fX, float fY, float fWidth, float fHeight, boolean bReverse) {
        float x, y, w, h, dx, dy, _w1, _w2, _h1, _h2;
        x = fX;
        y = fY;
        w = fWidth;
        h = fHeight;
        dx = 0;
        dy = 0;
        if (w < h) {
            dy = (h - w) / 2;
            h = w;
        } else if (w > h) {
            dx = (w - h) / 2;
            w = h;
        }
        _w1 = w / 2f;
        _w2 = w / 4f;
        _h1 = h / 2f;
        _h2 = h / 4f;

        //just rect
        canvas.save();
        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            canvas.translate(0f, -_h2 / 2f);

        } else {
            m_oPaint.setColor(Color.RED);
            canvas.translate(0f, _h2);
        }
        canvas.drawRect((x + dx + w * 2f / 5f), (y + _h2 + dy),
                (x + dx + w * 3f / 5f), (y + _h1 + dy + _h2 / 2f), m_oPaint);
        canvas.restore();

        //just triangle
        canvas.save();
        m_oPath.reset();
        m_oPath.moveTo(x + _w1 + dx, y + _h2 + dy + (_h2 / 2f));
        m_oPath.lineTo(x + _w2 + dx, y + h - _h2 + dy + (_h2 / 2f));
        m_oPath.lineTo(x + (w - _w2) + dx, y + h - _h2 + dy + (_h2 / 2f));
        m_oPath.close();

        if (bReverse) {
            m_oPaint.setColor(Color.BLUE);
            canvas.rotate(180f, x + _w1 + dx, y + _h1 + dy + (_h2 / 2f));
        } else {
            m_oPaint.setColor(Color.RED);
            canvas.translate(0f, -_h2);
        }
        canvas.drawPath(m_oPath, m_oPaint);
        canvas.restore();
    }

    /**
     * Indexed directly by the sign code in drawSign. Entries 0 and 3 are spaces, so codes 0 and 3
     * draw a blank glyph; both drawSign methods reject codes outside 0..5 before indexing.
     */
    char[] m_arrSign = new char[]{' ', '\u21E7', '\u25B2', ' ', '\u25BC', '\u21E9'};

    /**
     * Draws the sign bitmap at its own pixel size, with its left edge at x, centered vertically in
     * a band running from 0 to height. A 12-pixel icon in a 30-pixel band gets y=9; an icon taller
     * than the band gets a negative y and starts above it.
     */
    public void drawSignImage(Canvas canvas, int nSign, int x, int height) {

        int y = 0;
        int h = 0;
        int w = 0;
        BitmapDrawable fluctBitmap = null;

        canvas.save();
        // Codes other than 1, 2, 4 and 5 leave the bitmap null. The lookup result is cast, so the
        // image stored under each name must be a BitmapDrawable.
        switch (nSign) {
            case 1:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_up_end");
                break;
            case 2:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_up");
                break;
            case 4:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_down");
                break;
            case 5:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_down_end");
                break;
            default:
                break;
        }

        // Restoring before the early return keeps the earlier save balanced.
        if (fluctBitmap == null) {
            canvas.restore();
            return;
        }

        w = fluctBitmap.getBitmap().getWidth();
        h = fluctBitmap.getBitmap().getHeight();
        y = (height - h) / 2;

        // The source covers the whole bitmap and the destination has the same size, so no scaling
        // happens.
        Rect dstRect = new Rect(x, y, x + w, y + h);
        Rect srcRect = new Rect();
        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.right = fluctBitmap.getBitmap().getWidth();
        srcRect.bottom = fluctBitmap.getBitmap().getHeight();

        canvas.drawBitmap(fluctBitmap.getBitmap(), srcRect, dstRect, m_oPaint);

        canvas.restore();
    }


    // nSign 1 : 상한, 2 : 상승, 4 : 하락, 5 : 하한, baseheight : 행높이의 절대값
    public void drawSignImage(Canvas canvas, int nSign, int x, int y, int baseheight, int basewidth) {

        // Unlike the other overload, this centers the icon both ways inside the basewidth by
        // baseheight cell at (x, y): a 12x12 icon in a 40x30 cell lands at (x+14, y+9). Odd
        // leftovers truncate, so a 13-pixel-wide icon in 40 gets x+13.
        int h = 0;
        int w = 0;
        BitmapDrawable fluctBitmap = null;

        canvas.save();
        switch (nSign) {
            case 1:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_up_end");
                break;
            case 2:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_up");
                break;
            case 4:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_down");
                break;
            case 5:
                fluctBitmap = (BitmapDrawable) ResourceManager.getSingleImage("ic_bullet_down_end");
                break;
            default:
                break;
        }

        if (fluctBitmap == null) {
            canvas.restore();
            return;
        }

        w = fluctBitmap.getBitmap().getWidth();
        h = fluctBitmap.getBitmap().getHeight();
        x = x + (basewidth - w) / 2;
        y = y + (baseheight - h) / 2;

        Rect dstRect = new Rect(x, y, x + w, y + h);
        Rect srcRect = new Rect();
        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.right = fluctBitmap.getBitmap().getWidth();
        srcRect.bottom = fluctBitmap.getBitmap().getHeight();

        canvas.drawBitmap(fluctBitmap.getBitmap(), srcRect, dstRect, m_oPaint);

        canvas.restore();
    }

    /**
     * Draws one character from m_arrSign in the sign typeface, sized through
     * ResourceManager.getFontSize(nFontSize). sLocationColor picks the palette: "0" uses
     * ResourceManager's CID_UPSIDE and CID_DOWNTREND colors, while "1" and "2" build colors with
     * Util.makeColor from fixed codes. Codes 1 and 2 share the up color, and 4 and 5 share the
     * down color. Any other code or sLocationColor, including null, keeps whatever color the paint
     * already had.
     */
    public void drawSign(Canvas canvas, int nFontSize, int nSign, int x, int y, int nWidth, int nHeight, String sLocationColor) {

        if (nSign < 0 || nSign >= m_arrSign.length) {
            return;
        }

        canvas.save();

        // The text size and typeface stay on the shared paint after this call returns.
        m_oPaint.setTextSize(ResourceManager.getFontSize(nFontSize));
        m_oPaint.setTypeface(ResourceManager.getSignFont());

        if ("0".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_UPSIDE));
                    break;
                case 2:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_UPSIDE));
                    break;
                case 4:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_DOWNTREND));
                    break;
                case 5:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_DOWNTREND));
                    break;
                default:
                    break;
            }
        } else if ("1".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(Util.makeColor("212"));
                    break;
                case 2:
                    m_oPaint.setColor(Util.makeColor("212"));
                    break;
                case 4:
                    m_oPaint.setColor(Util.makeColor("213"));
                    break;
                case 5:
                    m_oPaint.setColor(Util.makeColor("213"));
                    break;
                default:
                    break;
            }
        } else if ("2".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(Util.makeColor("217"));
                    break;
                case 2:
                    m_oPaint.setColor(Util.makeColor("217"));
                    break;
                case 4:
                    m_oPaint.setColor(Util.makeColor("218"));
                    break;
                case 5:
                    m_oPaint.setColor(Util.makeColor("218"));
                    break;
                default:
                    break;
            }

        }

        // Draws a single char at offset nSign, with y as the text baseline.
        canvas.drawText(m_arrSign, nSign, 1, x, y, m_oPaint);
        canvas.restore();
    }

    /**
     * Same as the int overload, except the font size is applied to the paint as given, without
     * going through ResourceManager.getFontSize.
     */
    public void drawSign(Canvas canvas, float fontsize, int nSign, float fX, float fY, float fWidth, float fHeight, String sLocationColor) {

        // This bounds check guards the array index that drawText uses below.
        if (nSign < 0 || nSign >= m_arrSign.length) return;

        canvas.save();
        m_oPaint.setTextSize(fontsize);
        m_oPaint.setTypeface(ResourceManager.getSignFont());

        if ("0".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_UPSIDE));
                    break;
                case 2:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_UPSIDE));
                    break;
                case 4:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_DOWNTREND));
                    break;
                case 5:
                    m_oPaint.setColor(ResourceManager.getColor(ResourceManager.CID_DOWNTREND));
                    break;
                default:
                    break;
            }
        } else if ("1".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(Util.makeColor("212"));
                    break;
                case 2:
                    m_oPaint.setColor(Util.makeColor("212"));
                    break;
                case 4:
                    m_oPaint.setColor(Util.makeColor("213"));
                    break;
                case 5:
                    m_oPaint.setColor(Util.makeColor("213"));
                    break;
                default:
                    break;
            }
        } else if ("2".equals(sLocationColor)) {
            switch (nSign) {
                case 1:
                    m_oPaint.setColor(Util.makeColor("217"));
                    break;
                case 2:
                    m_oPaint.setColor(Util.makeColor("217"));
                    break;
                case 4:
                    m_oPaint.setColor(Util.makeColor("218"));
                    break;
                case 5:
                    m_oPaint.setColor(Util.makeColor("218"));
                    break;
                default:
                    break;
            }
        }

        canvas.drawText(m_arrSign, nSign, 1, fX, fY, m_oPaint);
        canvas.restore();
    }
}
