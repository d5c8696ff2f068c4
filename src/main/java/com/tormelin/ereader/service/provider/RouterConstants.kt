/*
 * Builds route paths for the report and push modules from one prefix per module, and each init
 * route is its prefix plus "/init", so MODULE_PREFIX_PUSH_UMENG yields "/cd_push_umeng/init".
 */
package com.tormelin.ereader.service.provider

/**
 * 路由常量
 */
object RouterConstants {

    const val MODULE_PREFIX_REPORT_BASE = "/cd_report_base"
    const val MODULE_PREFIX_REPORT_FIREBASE = "/cd_report_firebase"
    const val MODULE_PREFIX_REPORT_FACEBOOK = "/cd_report_facebook"
    const val MODULE_PREFIX_REPORT_KOCHAVA = "/cd_report_kochava"

    /**
     * Declared after its prefix, which the compiler needs: the value is "/cd_report_facebook/deep_link".
     */
    const val REPORT_FACEBOOK_DEEP_LINK = "$MODULE_PREFIX_REPORT_FACEBOOK/deep_link"

    /**
     * String templates over const vals stay compile-time constants, so renaming a prefix moves
     * every derived route with it.
     */
    const val MODULE_INIT_REPORT_BASE = "$MODULE_PREFIX_REPORT_BASE/init"
    const val MODULE_INIT_REPORT_FIREBASE = "$MODULE_PREFIX_REPORT_FIREBASE/init"
    const val MODULE_INIT_REPORT_FACEBOOK = "$MODULE_PREFIX_REPORT_FACEBOOK/init"
    const val MODULE_INIT_REPORT_KOCHAVA = "$MODULE_PREFIX_REPORT_KOCHAVA/init"


    /**
     * Push modules follow the same prefix and init scheme as the report modules.
     */
    const val MODULE_PREFIX_PUSH_BASE = "/cd_push_base"
    const val MODULE_PREFIX_PUSH_FIREBASE = "/cd_push_firebase"
    const val MODULE_PREFIX_PUSH_UMENG = "/cd_push_umeng"

    const val MODULE_INIT_PUSH_BASE = "$MODULE_PREFIX_PUSH_BASE/init"
    const val MODULE_INIT_PUSH_FIREBASE = "$MODULE_PREFIX_PUSH_FIREBASE/init"
    const val MODULE_INIT_PUSH_UMENG = "$MODULE_PREFIX_PUSH_UMENG/init"
}
