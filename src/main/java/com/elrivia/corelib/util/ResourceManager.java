/*
 * Keeps the app's shared drawing resources in static state: typefaces, one measuring paint, font
 * sizes scaled to the screen, a color table read from a .dat file, and drawables looked up by name
 * with an optional cache. initInstance (or getInstance, which calls it lazily) must run first,
 * because it stores the context, computes FONT_SIZE_M, builds the paint, resolves the app file
 * path, loads colors and creates the drawable map, and later calls read those. Image requests go
 * from getImage through the state-pair builders getNorImage and getNineImage to readImage and
 * getImageDrawable, falling back to a single image. getImageDrawable searches files on disk, then
 * app drawables, then the temp directory.
 */
package com.elrivia.corelib.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ResourceManager 
{
    /**
     * Returned by getColor for an index outside 0..mMaxPos.
     */
    public static final int NO_COLOR = 0;

    /**
     * The CID_ values are indexes into mColorList, which is filled from the color table, so each
     * must be at most the maximum index declared on the table's first line.
     */
    public static final int CID_UPSIDE              = 1;// 상승색
    public static final int CID_DOWNTREND           = 2;// 하락색
    public static final int CID_STEADY              = 3;// 변화없음(보합)

    public static final int CID_BASIC_TEXT          = 4;// 일반 텍스트
    public static final int CID_BASIC_SELECT_TEXT   = 5;// 선택된 텍스트

    public static final int CID_BASIC_BACK          = 28;// 컨테이너별 배경색
    public static final int CID_BASIC_INPUT_TEXT    = 95;// TextField 글자색
    public static final int CID_BASIC_INPUT_SUBTEXT = 96;// TextField 서브글자색

    public static final int CID_FORM_BACK           = 42;// 일반폼 배경
    public static final int CID_CELL_BACK           = 38;// 일반적인 셀 배경
    public static final int CID_CELL_BLOCK_BACK     = 51;// 세로로 블럭된 리스트의 바탕색

    public static final int CID_OUTLINE             = 17;// 일반적인 영역의 경계선 색
    public static final int CID_TABLE_INNERLINE     = 25;// 일반적인 테이블 내부 라인 색

    public static final int CID_TAB_ACTIVE_TEXT     = 61;// TabButtonGroup 선택 텍스트
    public static final int CID_TAB_INACTIVE_TEXT   = 49;// TabButtonGroup 비선택 텍스트
    public static final int CID_BUTTON_TEXT         = 62;// 기본 버튼의 Text

    public static final int CID_ORDER_SELL_BACK    = 43;// 매도 주문 배경
    public static final int CID_ORDER_BUY_BACK    = 44;// 매수 주문 배경
    
    /**
     * Unlike the other CID_ constants, this holds a packed ARGB color with alpha 50 rather than an
     * index into the color table.
     */
    public static final int CID_MAIN_LISTROW_COLOR  = Color.argb(50, 240, 240, 240);  // 리스트 배경색

    private static final String  COLOR_FILE_TYPE    = ".dat";               // 색상테이블 파일
    private static final String  COLOR_DEFAULT      = "#FF0000";            // 로드 실패시 기본색상
    /**
     * Buffer size given to the BufferedReader that reads the color table.
     */
    public static final int FILEIO_BUFFERSIZE       = 4096;                 // 파일IO시 버퍼크기

    public static final int COLOR_MAX_SIZE          = 3;                    // 색상아이디
    public static final int COLOR_KEY_SIZE          = 3;                    // 색상키 크기(자리수)
    public static final int COLOR_VALUE_SIZE        = 7;                    // 색상키의 값크기(자릿수)

    /**
     * FONT_BASE is the pixel size that calcFontSizePx steps from and that calcFontSizeInfo resizes
     * to get FONT_SIZE_M.
     */
    private static float FONT_BASE                  = 34.0f;                 // 해당해상도에서 제대로 보인다고 가정하고 화면에 보여지는 픽셀크기
    private static float FONT_INC_UNIT                = 1.0f;            // 폰트 단계별 증가값
    private static float FONT_DIS                   = (float)1.0;           // 해상도, DPI에 따라 다 다른 값 정규화하기위한 수치
    /**
     * Initial value only; calcFontSizeInfo overwrites FONT_SIZE_M before the paint and getFontSize
     * use it.
     */
    private static float FONT_SIZE_M                = (float)22.5;
    
    /**
     * State suffixes appended to a base image name: readImage adds _o or _n, getDisableImage adds
     * _d and getStateImageName adds _f for state 2.
     */
    private static final String IMG_STR_ON          = "_o";
    private static final String IMG_STR_OFF         = "_n";
    private static final String IMG_STR_DISABLE     = "_d";
    private static final String IMG_STR_FOCUS       = "_f";
    private static final String IMG_NINE            = ".9";
    private static final String IMG_STR_EXT         = ".png";
    /**
     * Escaped form of ".9" for use as a regular expression in replaceAll, so only a literal ".9"
     * is removed.
     */
    private static final String IMG_NINE_REP        = "\\" + IMG_NINE;

    private static String m_sImageSubPath           = "image/";   // 상대경로 이미지경로

    /**
     * Files whose available byte count exceeds this (1.5 × 1024 × 1024) are not decoded by
     * getImageDrawable.
     */
    private static int FILE_MAX_SIZE                = 1572864;
    
    /**
     * 절대패스
     */
    private static String m_sAbsPath         = "";
    /**
     * 절대경로 이미지 경로
     */
    private static String m_sAbsImagePath    = "";

    /**
     * 색상목록
     */
    private static int[] mColorList     = null;
    /**
     * 최대 색상 갯수 - 1 만큼 들어감
     */
    private static int mMaxPos = 0;
    
    /**
     * Application context set by initInstance; getImageDrawable does nothing and returns null
     * while it is null.
     */
    private static Context m_oContext = null;

    /**
     * All five font constants name the same asset, and initInstance reuses the regular and bold
     * objects for the numeric faces.
     */
    private static final String  FONT_PATH    = "font/NanumBarunGothic.ttf";
    private static final String  BOLD_FONT_PATH    = "font/NanumBarunGothic.ttf";
    private static final String NUMERIC_FONT_PATH = "font/NanumBarunGothic.ttf";
    private static final String NUMERIC_BOLD_FONT_PATH = "font/NanumBarunGothic.ttf";
    private static final String SIGN_FONT_PATH = "font/NanumBarunGothic.ttf";
    private static Typeface m_oTypeFace = null;
    private static Typeface m_oTypeFaceBold = null;
    private static Typeface m_oTypeNumericFace = null;
    private static Typeface m_oTypeNumericFaceBold = null;
    private static Typeface m_oTypeSignFace = null;
    /**
     * One paint shared by every caller; the fitting methods change its typeface and text size, so
     * a caller of getPaint may see a size left by the last fit.
     */
    private static DrawPaint m_oPaint = null;

    private static final String DRAWABLE_PATH = "drawable";
    
    /**
     * Drawable cache keyed by the name passed to getImageDrawable, including any state suffix;
     * created last in initInstance and set to null by cleanInstance.
     */
    private static Map<String, Drawable> m_vecDrawables = null;

    private static ResourceManager m_oInstance = null;

    private ResourceManager(){}

    /**
     * cleanInstance runs first, so m_oInstance is always null here and every call rebuilds all
     * state. Order matters: calcFontSizeInfo sets FONT_SIZE_M before the paint takes it as text
     * size, and m_sAbsPath is set before loadColor, which reads the color file from that path.
     */
    public static ResourceManager initInstance(Context context) {
        cleanInstance();
        if (m_oInstance == null) {
            m_oContext = context;
            m_oInstance = new ResourceManager();
            setTheme();

            calcFontSizeInfo(context);
            m_oTypeFace = Typeface.createFromAsset(m_oContext.getAssets(), FONT_PATH);
            m_oTypeFaceBold = Typeface.createFromAsset(m_oContext.getAssets(), BOLD_FONT_PATH);
            m_oTypeNumericFace = m_oTypeFace;
            m_oTypeNumericFaceBold = m_oTypeFaceBold;
            m_oTypeSignFace = Typeface.createFromAsset(m_oContext.getAssets(), SIGN_FONT_PATH);

            m_oPaint = new DrawPaint(m_oContext);
            m_oPaint.setTypeface(m_oTypeFace);
            m_oPaint.setAntiAlias(false);
            m_oPaint.setTextSize(FONT_SIZE_M);
            m_sAbsPath = FileIOUtil.getInstance(context).getAppFilePath();
            m_sAbsImagePath = m_sAbsPath + m_sImageSubPath;
            loadColor(m_oContext);

            m_vecDrawables = new HashMap<String, Drawable>();
        }
        return m_oInstance;
    }

    /**
     * Resets the static state so that initInstance can rebuild it; clearInstance empties the
     * drawable map when an instance exists, and the second block handles a map left without one.
     */
    public static void cleanInstance() {
        if (m_oInstance != null) {
            clearInstance();
            m_oInstance = null;
        }
        if (m_vecDrawables != null) {
            m_vecDrawables.clear();
            m_vecDrawables = null;
        }

        m_oContext = null;
        m_oTypeFace = null;
        m_oTypeFaceBold = null;
        m_oTypeNumericFace = null;
        m_oPaint = null;

        m_sAbsPath = null;
        mColorList = null;
    }

    /**
     * Lazily initialises on first use; later calls ignore the passed context.
     */
    public static ResourceManager getInstance(Context context) {
        if (m_oInstance == null)
            initInstance(context);
        return m_oInstance;
    }

    public static DrawPaint getPaint() {
        return m_oPaint;
    }

    /**
     * Resets the image sub-path and rebuilds the absolute image path from whatever m_sAbsPath
     * holds at the time.
     */
    public static void setTheme() {
        m_sImageSubPath = "image/";
        m_sAbsImagePath = m_sAbsPath + m_sImageSubPath;
    }

    public static String getPathCommon() {
        return m_sAbsPath + "theme" + "/" + "common" + "/";
    }
    
    /**
     * Relative path used to open the color table from assets when no file exists at
     * getAbsPathColor.
     */
    public static String getPathColor() {
        return "image/" + "color" + COLOR_FILE_TYPE;
    }

    public static String getAbsPathColor() {
        return m_sAbsPath + "image/" + "color" + COLOR_FILE_TYPE;
    }

    public static String getPathImage() {
        return m_sImageSubPath;
    }

    public static String getFullPathImage() {
        return m_sAbsImagePath;
    }

    public static Typeface getFont() {
        return m_oTypeFace;
    }

    /**
     * The numeric, bold numeric and sign getters fall back to the regular face when their own face
     * is null; the bold numeric fallback is the regular face, not the bold one.
     */
    public static Typeface getNumericFont(){
        if (m_oTypeNumericFace == null)
            return m_oTypeFace;
        return m_oTypeNumericFace;
    }

    public static Typeface getFontBold() {
        return m_oTypeFaceBold;
    }

    public static Typeface getNumericFontBold(){
        if (m_oTypeNumericFaceBold == null)
            return m_oTypeFace;
        return m_oTypeNumericFaceBold;
    }

    public static Typeface getSignFont(){
        if (m_oTypeSignFace == null)
            return m_oTypeFace;
        return m_oTypeSignFace;
    }

    /**
     * Needs Util densities and the context's display metrics; sets FONT_DIS and FONT_SIZE_M, which
     * the font-size getters read.
     */
    public static void calcFontSizeInfo(Context context){

        // 현재 디바이스 해상도에 비해 폰트를 얼마로 맞출것인가
        float myDensity = (Util.getVertDensity()>Util.getHorzDensity() ? Util.getHorzDensity() : Util.getVertDensity());

        // 기준이 되는 DENSITY
        float fCalcBaseDensity = 1.5f;
        
        // 안드로이드 밀도
        float fAndroidDensity = context.getResources().getDisplayMetrics().density;

        // Uses the smaller of the two Util densities, scaled against a base density of 1.5. For
        // example, myDensity 1.0 and Android density 3.0 give 1.0 × (1.5 / 3.0) × 0.7 = 0.35.
        FONT_DIS = 1.0f * myDensity * (fCalcBaseDensity / fAndroidDensity) * 0.7f;
        FONT_SIZE_M = Util.SpFromPixel(Util.calcFloatResize(FONT_BASE,1,0));

        TRACE.d("ETC","MyDensity:" +  myDensity + " AndroidDensity:" + fAndroidDensity + " FONT_SIZE_M:" + FONT_SIZE_M + " FONT_DIS:" + FONT_DIS);
        // These traces call getFontSize and getMainFontSize, so they must come after FONT_SIZE_M
        // is set.
        TRACE.d("ETC", "Screen:" + getFontSize(0) + " Main:" + getMainFontSize(0));
    }

    /**
     * Spans the whole string with flags 0; an empty string gets a zero-length span.
     */
    public static SpannableString getUnderLineText(String data) {
        SpannableString content = new SpannableString(data);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    public static SpannableString getNormalText(String data) {
        SpannableString content = new SpannableString(data);
        content.setSpan(new StyleSpan(Typeface.NORMAL), 0, content.length(), 0);
        return content;
    }

    /**
     * Each step adds FONT_INC_UNIT to FONT_BASE before resizing, so nType 3 passes 34 + 1 × 3 = 37
     * to calcFloatResize.
     */
    public static float calcFontSizePx(int nType){
        return Util.calcFloatResize(FONT_BASE + FONT_INC_UNIT * (float)nType, 0);
    }

    public static float getFontSize(String type) {
        int nType = Integer.parseInt(type);
        return getFontSize(nType);
    }

    /**
     * Each step adds 0.9 to FONT_SIZE_M, then multiplies by the global magnification. With
     * FONT_SIZE_M 22.5 and a magnification of 1.0, type 2 gives (22.5 + 1.8) × 1.0 = 24.3.
     */
    public static float getFontSize(int type) {
        return (float) ((FONT_SIZE_M + type * 0.9) * (double)Util.g_fFontMagnification);
    }

    /**
     * FONT_SIZE_M is truncated before the step is added, so 22.5 with type 1 passes 23 to
     * calcMainResize.
     */
    public static float getMainFontSize(int type) {
        return Util.calcMainResize(((int)FONT_SIZE_M) + type, 1);
    }

    public static float getFontSize(String data, int width, int type) {
        return getFontSize(data, width, ResourceManager.getFontSize(type));
    }

    /**
     * Shrinks the size one unit at a time until the measured text width fits, measuring with the
     * regular face on the shared paint. For example, a start size of 20 whose text measures 120
     * against a width of 100, but 98 at size 17, returns 17.
     */
    public static float getFontSize(String data, int width, float fontSize) {
        float retVal = fontSize;
        int count = 0;
        m_oPaint.setTypeface(m_oTypeFace);
        // The loop runs at most about fontSize times; if no size fits, the value left after the
        // last step is returned, which is 0 for a whole-number start size.
        while (count < fontSize) {
            m_oPaint.setTextSize(retVal);
            int dw = (int) m_oPaint.getTextWidth(data);
            if (dw <= width)
                return retVal;
            count++;
            retVal = fontSize - count;
        }

        return retVal;
    }

    /**
     * The drawable's intrinsic width is the width the text must fit.
     */
    public static float getFontSize(String data, Drawable drawable, float fontSize){
        int width = drawable.getIntrinsicWidth();
        return getFontSize(data, width, fontSize);
    }

    public static float getNumericFontSize(String data, int width, int type){
        return getNumericFontSize(data, width, ResourceManager.getFontSize(type));
    }

    /**
     * Same shrinking loop as getFontSize, but measured with the numeric face when one is loaded.
     */
    public static float getNumericFontSize(String data, int width, float fontSize){
        float retVal = fontSize;
        int count = 0;
        if (m_oTypeNumericFace != null)
            m_oPaint.setTypeface(m_oTypeNumericFace);
        else
            m_oPaint.setTypeface(m_oTypeFace);
        while (count < fontSize) {
            m_oPaint.setTextSize(retVal);
            int dw = (int) m_oPaint.getTextWidth(data);
            if (dw <= width)
                return retVal;
            count++;
            retVal = fontSize - count;
        }
        return retVal;
    }

    public static float getNumericFontSize(String data, Drawable drawable, float fontSize){
        int width = drawable.getIntrinsicWidth();
        return getNumericFontSize(data, width, fontSize);
    }

    /**
     * Clears the typefaces and the paint but keeps m_oInstance, so getInstance will not rebuild
     * them; the font getters then return null.
     */
    public void clear() {
        m_oTypeFace = null;
        m_oTypeFaceBold = null;
        m_oTypeNumericFace = null;
        m_oTypeNumericFaceBold = null;
        m_oTypeSignFace = null;
        m_oPaint = null;
    }

    public static Drawable getImage(String name) {
        return getImage(name, false);
    }

    /**
     * Paths ending in ".9" try an _o/_n nine-patch pair, then a single nine-patch. Other names try
     * a normal _o/_n pair, then a single image. For example, "btn.9.png" becomes "btn", and
     * getNineImage then reads "btn_o" and "btn_n".
     */
    public static Drawable getImage(String name, boolean isCache) {
        if (name == null || name.equals(""))
            return null;

        // replaceAll takes a regular expression, so the dot in ".png" matches any character;
        // ".9" goes through its escaped form and only a literal ".9" is removed.
        if (name.contains(IMG_STR_EXT)) {
            name = name.replaceAll(IMG_STR_EXT, "");
        }

        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
            Drawable returnDrawable = getNineImage(name, isCache);
            if (returnDrawable == null) {
                returnDrawable = getSingleNineImage(name, isCache);                
            }
            return returnDrawable;
        } else {
            Drawable returnDrawable = getNorImage(name, isCache);
            if (returnDrawable == null) {
                returnDrawable = getSingleImage(name, isCache);
            }
            return returnDrawable;
        }
    }

    public static Drawable readImage(boolean isNine, boolean isNor, String name) {
        return readImage(isNine, isNor, name, false);
    }

    /**
     * isNor picks the _o suffix and otherwise _n; the suffixed name is also the cache key.
     */
    public static Drawable readImage(boolean isNine, boolean isNor, String name, boolean isCache) {
        String sExt = isNor ? IMG_STR_ON : IMG_STR_OFF;
        return getImageDrawable(name + sExt, isNine, isCache);
    }

    /**
     * Search order for normal images: an image file named "theme"+name, then name, via FileIOUtil
     * (adding .png unless the name already has a .jpg, .jpeg, .bmp or .gif extension); then the
     * drawable resources with the same two names; then a file of that name in the temp path.
     */
    public static Drawable getImageDrawable(String name, boolean isNine, boolean isCache) {
        Drawable draw = null;
        Resources res = null;
        int oid = 0;

        String sImgName = name;
        String sThemeName = "theme" + name;
        boolean isAddExtention = true;
        if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".bmp") || name.contains(".gif"))
            isAddExtention = false;

        if (m_oContext != null) {
            res = m_oContext.getResources();
            // A cached drawable is cloned through its ConstantState with the current Resources, so
            // each caller gets its own instance.
            if (isCache && m_vecDrawables.containsKey(name)) {
                draw = m_vecDrawables.get(name).getConstantState().newDrawable(res);
            }
            // Files and resources are read only when caching is off or the cache has no entry for
            // the name.
            if (!isCache || (isCache && draw == null)) {
                if (isNine) {
                    try {
                        // 절대경로 이미지 예외 처리
                        String sFullPath = getFullPathImage() + name + "theme" + IMG_NINE + IMG_STR_EXT;
                        // Nine-patch files are looked up directly under the absolute image path:
                        // first name+"theme.9.png", then name+".png".
                        File ofile = new File(sFullPath);
                        if (false == ofile.isFile()) {
                            sFullPath = getFullPathImage() + name + IMG_STR_EXT;
                            ofile = new File(sFullPath);
                        }

                        if (ofile.isFile()) {
                            InputStream instream = new FileInputStream(ofile);
                            draw = Drawable.createFromStream(instream, null);
                            ofile = null;
                            instream.close();
                            instream = null;
                        }
                        else {
                            // When neither file exists, the drawable resources are tried with the
                            // theme suffix, then the plain name; if neither resolves, null is
                            // returned at once and the temp path is not searched.
                            oid = res.getIdentifier(name + "theme", DRAWABLE_PATH,
                                    m_oContext.getPackageName());
                            if (oid == 0)
                                oid = res.getIdentifier(name, DRAWABLE_PATH, m_oContext.getPackageName());

                            if (oid == 0)
                                return null;
                            draw = res.getDrawable(oid);
                        }

                    } catch (Exception e3) {
                    }
                } else {
                    try {
                        // 절대경로 이미지 예외 처리
                        String sFullPath = FileIOUtil.getInstance().GetImageFilePath(isAddExtention ? (sThemeName + IMG_STR_EXT) : sThemeName);
                        // Unlike the nine-patch branch, this one resolves paths through FileIOUtil
                        // and prefixes "theme" instead of suffixing it; any exception here returns
                        // null.
                        File ofile = FileIOUtil.getInstance().getFile(sFullPath);
                        if (false == ofile.isFile()) {
                            sFullPath = FileIOUtil.getInstance().GetImageFilePath(isAddExtention ? (sImgName + IMG_STR_EXT) : sImgName);
                            ofile = FileIOUtil.getInstance().getFile(sFullPath);
                        }

                        if (ofile.isFile()) {
                            InputStream instream = new FileInputStream(ofile);
                            // available() serves as the file size, so files over FILE_MAX_SIZE are
                            // logged and left undecoded.
                            if (instream.available() > FILE_MAX_SIZE) {
                                TRACE.e("ResourceManager", "FileSize Over:" + instream.available() + "  name:" + sFullPath);
                                draw = null;
                            }
                            else
                                draw = Drawable.createFromStream(instream, null);
                            ofile = null;
                            instream.close();
                            instream = null;
                        }
                        else {
                            oid = res.getIdentifier(sThemeName, DRAWABLE_PATH, m_oContext.getPackageName());
                            if (oid == 0)
                                oid = res.getIdentifier(sImgName, DRAWABLE_PATH, m_oContext.getPackageName());
                            if (0 != oid)
                                draw = res.getDrawable(oid);
                        }

                    } catch (Exception e3) {
                        TRACE.e("getImageDrawable", "no search image : " + name);
                        return null;
                    }
                }

                // Last resort for both branches, including a nine-patch whose decoding threw,
                // which that branch's empty catch lets through: the name with its extension under
                // FileIOUtil's temp path.
                if (draw == null) {
                    try {
                        // name gains its extension only here; a drawable found in the temp path
                        // returns before caching, so entries are stored only under the name as
                        // passed.
                        name = isAddExtention ? (name + IMG_STR_EXT) : name;
                        String sFullPath = FileIOUtil.getInstance().GetTempPath(name);
                        File ofile = FileIOUtil.getInstance().getFile(sFullPath);
                        if (ofile.isFile()) {
                            InputStream instream = new FileInputStream(ofile);
                            if (instream.available() > FILE_MAX_SIZE) {
                                TRACE.e("ResourceManager", "FileSize Over:" + instream.available() + "  name:" + sFullPath);
                                draw = null;
                            }
                            else
                                draw = Drawable.createFromStream(instream, null);
                            ofile = null;
                            instream.close();
                            instream = null;
                        }

                        if (draw != null)
                            return draw;

                    } catch (Exception e3) {
                        return null;
                    }
                }

                // Only drawables found in files or resources above are cached, and only on
                // request.
                if (draw != null && isCache) {
                     m_vecDrawables.put(name, draw);
                }
            }
        }
        return draw;
    }

    public static Drawable getImageDrawable(String name, boolean isNine) {
        return getImageDrawable(name, isNine, false);
    }

    /**
     * Has no null check. Adds _d unless the name already contains it, then loads a single image
     * without the on/off pair; "btn.9.png" becomes the nine-patch "btn_d".
     */
    public static Drawable getDisableImage(String name, boolean isCache) {
        if (name.contains(IMG_STR_EXT)) {
            name = name.replaceAll(IMG_STR_EXT, "");
        }
        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
            if (!name.contains(IMG_STR_DISABLE))
                name += IMG_STR_DISABLE;
            return getImageDrawable(name , true, isCache);
        }
        if (!name.contains(IMG_STR_DISABLE))
            name += IMG_STR_DISABLE;
        return getImageDrawable(name, false, isCache);
    }

    public static Drawable getSingleImage(String name) {
        return getSingleImage(name, false);
    }

    /**
     * Loads one image without state suffixes, choosing nine-patch handling from the ".9" in the
     * name.
     */
    public static Drawable getSingleImage(String name, boolean isCache) {
        if (name == null || name.equals(""))
            return null;

        if (name.contains(IMG_STR_EXT))
            name = name.replaceAll(IMG_STR_EXT, "");

        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
             return getImageDrawable(name, true, isCache);
        } else {
             return getImageDrawable(name, false, isCache);
        }
    }

    public static Drawable getSingleNineImage(String name) {
        return getSingleNineImage(name, false);
    }

    /**
     * Always treats the name as a nine-patch after stripping ".png" and ".9".
     */
    public static Drawable getSingleNineImage(String name, boolean isCache) {
        if (name == null || name.equals(""))
            return null;

        if (name.contains(IMG_STR_EXT)) {
            name = name.replaceAll(IMG_STR_EXT, "");
        }

        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
        }
         return getImageDrawable(name, true, isCache);
    }

    public static Drawable getNorImage(String name) {
        return getNorImage(name, false);
    }

    /**
     * Both the _o and _n images must exist; otherwise null is returned, which makes getImage fall
     * back to getSingleImage.
     */
    public static Drawable getNorImage(String name, boolean isCache) {
        if (name == null || name.equals(""))
            return null;

        CtlStateDrawable drawable = new CtlStateDrawable();
        Drawable drawableOn = readImage(false, true, name, isCache);
        Drawable drawableOff = readImage(false, false, name, isCache);
        if (drawableOn == null || drawableOff == null) {
            return null;
        }

        // The on image is passed twice, as the first and third argument.
        drawable.setDrawable(drawableOn, drawableOff, drawableOn);
        return drawable;
    }

    public static Drawable getNineImage(String name) {
        return getNineImage(name, false);
    }

    public static Drawable getNineImage(String name, boolean isCache) {
        CtlStateDrawable drawable = new CtlStateDrawable();
        Drawable drawableOn = null;
        Drawable drawableOff = null;

        drawableOn = readImage(true, true, name, isCache);
        drawableOff = readImage(true, false, name, isCache);
        if (drawableOn == null || drawableOff == null) {
            return null;
        }

        drawable.setDrawable(drawableOn, drawableOff, drawableOn);
        return drawable;
    }

    /**
     * Builds the same three-slot state drawable from two plain colors, with the on color again in
     * the first and third slots.
     */
    public static Drawable getColorDrawable(int onColor, int offColor){
        CtlStateDrawable drawable = new CtlStateDrawable();
        Drawable drawableOn = null;
        Drawable drawableOff = null;

        drawableOn = new ColorDrawable(onColor);
        drawableOff = new ColorDrawable(offColor);

        drawable.setDrawable(drawableOn, drawableOff, drawableOn);
        
        return  drawable;        
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; bounds are set first
     * because draw paints within them.
     */
    public static Bitmap getBitmap(String path) {
        if (path == null || path.equals("")) {
            return null;
        }

        Drawable draw = getImage(path);
        if (draw == null) {
            return null;
        }

        int width = draw.getIntrinsicWidth();
        int height = draw.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        draw.setBounds(0, 0, width, height);
        draw.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapSingle(String path) {
        if (path == null || path.equals("")) {
            return null;
        }

        Drawable draw = getSingleImage(path);
        if (draw == null) {
            return null;
        }

        int width = draw.getIntrinsicWidth();
        int height = draw.getIntrinsicHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        draw.setBounds(0, 0, width, height);
        draw.draw(canvas);
        return bitmap;
    }

    /**
     * Scales the intrinsic size before rendering, so a 40×20 drawable with scales 1.5 and 2 gives
     * a 60×40 bitmap, truncated to whole pixels.
     */
    public static Bitmap getBitmapSingle(String path, float scale_x,
            float scale_y) {
        if (path == null || path.equals("")) {
            return null;
        }

        Drawable draw = getSingleImage(path);
        if (draw == null) {
            return null;
        }

        int width = (int) (draw.getIntrinsicWidth() * scale_x);
        int height = (int) (draw.getIntrinsicHeight() * scale_y);

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        draw.setBounds(0, 0, width, height);
        draw.draw(canvas);
        return bitmap;
    }

    /**
     * Strips ".png" and ".9" as getImage does, then drops the cache entry with exactly that key;
     * entries stored under suffixed names such as name_o are kept.
     */
    public static void removeImage(String name) {
        if (name == null)
            return;

        if (name.contains(IMG_STR_EXT)) {
            name = name.replaceAll(IMG_STR_EXT, "");
        }

        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
        }

        if (m_vecDrawables != null && m_vecDrawables.containsKey(name))
            m_vecDrawables.remove(name);

    }

    public static boolean isNineImageName(String name) {
        if (name == null)
            return false;
        
        // Plain substring test, so ".9" anywhere in the name counts.
        if (name.contains(IMG_NINE)) {
            return true;
        }
        else {
            return false;
        }
    }

    public static String getNormalizedImageName(String name) {
        if (name == null)
            return "";

        if (name.contains(IMG_STR_EXT)) {
            name = name.replaceAll(IMG_STR_EXT, "");
        }

        if (name.contains(IMG_NINE)) {
            name = name.replaceAll(IMG_NINE_REP, "");
        }
        return name;
    }
    
    /**
     * State 0 maps to the _n suffix, 1 to _o and 2 to _f; any other state returns the name
     * unchanged, and null or empty returns "".
     */
    public static String getStateImageName(String strName, int nState) {
        if (strName == null || strName.length() <= 0) {
            return "";
        
        } else if (nState == 0) {
            return  strName + IMG_STR_OFF;
            
        } else if (nState == 1) {
            return  strName + IMG_STR_ON;

        } else if (nState == 2) {
            return  strName + IMG_STR_FOCUS;
        }
        
        return strName;
    }

    public static void clearImages() {
        m_vecDrawables.clear();
    }
    
    /**
     * Must not be called while m_vecDrawables is null, as it dereferences the map before clearing
     * it.
     */
    public static void clearInstance() {
        m_vecDrawables.clear();
        m_vecDrawables = null;
    }

    /**
     * 색상 목록 해제
     */
    public static void releaseColor() {
        // mMaxPos is kept, so getColor then returns the default color for indexes still in range
        // instead of NO_COLOR.
        mColorList = null;
    }

    /**
     * 색상 정보를 로드 한다.
     */
    public static boolean loadColor(Context context) {
        // Only IOException is caught here; NumberFormatException from a malformed table line is
        // thrown on to the caller.
        try {
            loadColorTable(context);

        } catch (IOException exIO) {
            exIO.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 색상을 얻는다.
     * 
     * @param nColorIndex 컬러 인덱스
     */
    public static int getColor(int nColorIndex) {
        // The range is checked before the null list, so before any table is loaded (mMaxPos 0)
        // only index 0 passes, and it yields the default color.
        if ((nColorIndex < 0) || (nColorIndex > mMaxPos))
            return NO_COLOR;

        if (mColorList == null)
            return Color.parseColor(COLOR_DEFAULT);

        return mColorList[nColorIndex];
    }

    /**
     * 공통 윈도우의 기본 배경색
     */
    public static int getBasicBackColor() {
        return getColor(CID_BASIC_BACK);
    }

    /**
     * 상승 컬러를 반환 함
     */
    public static int getUpColor() {
        return getColor(CID_UPSIDE);
    }

    /**
     * 하락 컬러를 반환 함
     */
    public static int getDownColor() {
        return getColor(CID_DOWNTREND);
    }

    /**
     * 보합 컬러를 반환 함
     */
    public static int getSteadyColor() {
        return getColor(CID_STEADY);
    }
    
    public int getCellBackColor() {
        return getColor(CID_CELL_BACK);
    }

    /**
     * 색상 테이블 로드
     * 
     * @throws IOException
     */
    private static boolean loadColorTable(Context context) throws IOException {
        // Falls back to a data folder on external storage named after the package when no app path
        // has been set.
        if (m_sAbsPath == null || m_sAbsPath.equals("")) {
            m_sAbsPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + "/data/"
                    + context.getPackageName()
                    + "/";
        }

        InputStream isFile = null;
        FileInputStream fis = null;
        
        // A color file in the app path takes precedence; otherwise the table is opened from
        // assets.
        File ofile = new File(getAbsPathColor());
        if (ofile.isFile()) {
            fis = new FileInputStream(ofile);

        } else {
            AssetManager asm;
            asm = context.getAssets();
            try {
              isFile = asm.open(getPathColor());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (isFile == null)
                return false;
        }

        BufferedReader bufReader = null;
        if (fis != null) {
            bufReader = new BufferedReader(new InputStreamReader(fis), FILEIO_BUFFERSIZE);
        } else {
            bufReader = new BufferedReader(new InputStreamReader(isFile), FILEIO_BUFFERSIZE);
        }
        
        String strBuffer = null;

        int nIndex = 0;
        /**
         * 첫 줄은 색상항목 최대 값, 색상 목록은 0 부터 시작
         */
        while ((strBuffer = bufReader.readLine()) != null) {
            // Lines are trimmed and blank lines skipped, and neither counts toward nIndex, so the
            // first non-blank line is always the header.
            strBuffer = strBuffer.trim();
            if (strBuffer.length() <= 0) {
                continue;
            }
            // The header gives the highest index; the list gets mMaxPos + 1 slots, each starting
            // at the default color, so keys missing from the file keep the default. A header of 0
            // or less stops loading and returns false.
            if (nIndex == 0) {
                mMaxPos = Integer.parseInt(strBuffer);
                if (mMaxPos <= 0) {
                    return false;
                }
                mColorList = null;
                mColorList = new int[mMaxPos + 1];
                int i = 0;
                for (i = 0; i <= mMaxPos; i++) {
                    mColorList[i] = Color.parseColor(COLOR_DEFAULT);

                }

            } else {
                // 한 줄 형식: 키(3자리) + 구분자 + R(3자리) G(3자리) B(3자리)
                if (strBuffer.length() < 13) {
                    // A line needs 13 characters: a 3-digit key, one separator character that is
                    // skipped, and 3 digits each for R, G and B.
                    continue;
                }
                int nFind = COLOR_KEY_SIZE;
                if (nFind < 0) {
                    break;
                }
                int nColorPos = Integer.parseInt(strBuffer.substring(0, nFind));
                if (nColorPos < 0) {
                    return false;
                }

                // 데이터 길이 부족시 예외처리 하지 않음
                int nFindStart = nFind + 1;
                // For example, "017 128064032" gives key 17 and Color.rgb(128, 64, 32); a later
                // line with the same key overwrites the earlier one.
                int r = Integer.parseInt(strBuffer.substring(nFindStart, 7));
                int g = Integer.parseInt(strBuffer.substring(7, 10));
                int b = Integer.parseInt(strBuffer.substring(10, 13));
                mColorList[nColorPos] = Color.rgb(r, g, b);
            }
            nIndex++;
        }

        // The readers are closed only on this normal path; the early returns above leave them
        // open.
        if (bufReader != null)
            bufReader.close();
        if (isFile != null)
            isFile.close();
        if (fis != null)
            fis.close();

        bufReader = null;
        isFile = null;
        return true;
    }
}
