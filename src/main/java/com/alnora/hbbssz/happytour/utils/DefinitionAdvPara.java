package com.alnora.hbbssz.happytour.utils;

/**
 * With an empty debug list, isDebugObject always returns false.
 */
public class DefinitionAdvPara {
    /** phone models or vendors whose camera the app uses */
    public static String[] sArrayPhoneModelorVendor = {"Xiaomi", "HUAWEI", "HONOR", "OPPO", "vivo", "Meizu"};
    /** tour ids (TourDataTool.getTourDataId) of the packages still under test */
    public static int[] sArrayDebugTourId = {};
}
