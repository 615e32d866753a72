/*
 * Static settings for GuideFragment: page images and the resources for the dot colors and the last
 * page's button.
 */
package com.lx.lib.lxguidepage_lib;

public class GFConstant {
    public static int[] PIC_LIST = {};//引导页图片
    public static int F_COLOR;//当前页圆点颜色
    public static int S_COLOR;//其它页圆点颜色
    public static int BT_PIC;//最后一页按钮图片
}
