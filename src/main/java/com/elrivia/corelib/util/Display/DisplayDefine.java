package com.elrivia.corelib.util.Display;

public interface DisplayDefine
{
    //기준 디바이스 가로, 세로 값
    public static final int STANDARD_WIDTH		= 540;
    /**
     * STANDARD_RATIO is derived from this value: 540 / 960 = 0.5625, kept fractional by the float
     * casts.
     */
    public static final int STANDARD_HEIGHT		= 960;

    //네비게이션 레이아웃 넓이
    public static final int NAVIGATION_WIDTH		= 440;

    //폼 뷰 높이
    public static final int FORMVIEW_HEIGHT = 762;

    //비율 가로 / 세로 (540 / 960)
    public static final float STANDARD_RATIO = (float)STANDARD_WIDTH / (float)STANDARD_HEIGHT;

    //기준 StatusBar 높이
    public static final int STANDARD_STATUSBAR_HEIGHT = 38;
}
