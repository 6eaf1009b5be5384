/*
 * Static FAQ entry points for Unity that take JSON strings, along with the callback object name,
 * the method name and an init flag.
 */
package com.unity3d.player;

public class FAQUtil {
    static String TAG = "FAQUtil";
    static String back_obj_name = "FAQSDK";
    static String back_obj_method = "FAQCallback";

    static boolean isInited = false;

    public static void InitFAQ(String JsonData) {

    }

    public static void ExcuteFAQ(final String JsonData) {

    }

}
