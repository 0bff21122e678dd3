/*
 * Maps numeric platform ids to named platform entries, whose value() gives the platform's string
 * name. platformIdToPlatformEnum is the only conversion, and it uses the three id constants.
 */
package com.prinorio.aurora.constant;

import com.prinorio.aurora.util.log.AuroraLog;

/**
 * 平台定义 <br/>
 */
public class AuroraPlatformDef {

    public static final int PLATFORM_ID_KALA = 101;

    public static final int PLATFORM_ID_MI = 102;

    public static final int PLATFORM_ID_KALA_OVERSEAS = 1001;

    /**
     * 平台枚举
     */
    public static enum PlatformEnum {

        KALA("kala"),

        KALA_OVERSEAS("kala-overseas"),

        MI("mi");

        private String name;

        private PlatformEnum(String name) {
            this.name = name;
        }

        /**
         * Returns the lowercase string given at construction, such as kala-overseas for
         * KALA_OVERSEAS.
         */
        public String value() {
            return name;
        }
    }

    public static PlatformEnum platformIdToPlatformEnum(int platformId) {
        PlatformEnum platformEnum;
        switch (platformId) {
            case PLATFORM_ID_KALA:
                platformEnum = PlatformEnum.KALA;
                break;

            case PLATFORM_ID_MI:
                platformEnum = PlatformEnum.MI;
                break;

            case PLATFORM_ID_KALA_OVERSEAS:
                platformEnum = PlatformEnum.KALA_OVERSEAS;
                break;

            // An unknown id is logged as an error but still yields KALA, so 999 maps to KALA
            // rather than failing.
            default:
                platformEnum = PlatformEnum.KALA;
                AuroraLog.e("Not definition platformId=" + platformId);
                break;
        }
        return platformEnum;
    }
}
