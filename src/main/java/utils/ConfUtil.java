/*
 * Shared log tag, plus the version banner that ReadIDCard logs once.
 */
package utils;

public class ConfUtil {

    public final static String TAG = "chenda";
    public final static String VERSION = "------------reader_cd_V1.3------------";

}
