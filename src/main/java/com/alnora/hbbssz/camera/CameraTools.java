/*
 * Decides whether the device matches a configured list by case-insensitive prefix of its model or
 * manufacturer, logging model, brand and manufacturer to camera.log on every check.
 */
package com.alnora.hbbssz.camera;

import android.os.Build;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.happytour.utils.DefinitionAdvPara;

public class CameraTools {
    public static String getPhoneModel() {
        String PhoneModel = android.os.Build.MODEL;
		MyApp.saveLog("isOurCamera() PhoneModel="+PhoneModel,"camera.log");
		MyApp.saveLog("isOurCamera() BRAND="+Build.BRAND,"camera.log");
		MyApp.saveLog("isOurCamera() MANUFACTURER="+Build.MANUFACTURER,"camera.log");
        return PhoneModel;
    }

    /**
     * True as soon as any upper-cased list entry is a prefix of the upper-cased model or
     * manufacturer; e.g. entry "ab" matches model "ABX 3". An empty list gives false.
     */
    public static boolean isOurCamera(){
        boolean isOur=false;
        String strModel=getPhoneModel().toUpperCase();
        String strVendor=Build.MANUFACTURER+"";
        strVendor=strVendor.toUpperCase();

        String[] strArray= DefinitionAdvPara.sArrayPhoneModelorVendor;
        for(int i=0;i<strArray.length;i++){
            if (strModel.startsWith(strArray[i].toUpperCase())||strVendor.startsWith(strArray[i].toUpperCase())){
                isOur=true;
                return isOur;
            }
        }
        return isOur;
    }
}
