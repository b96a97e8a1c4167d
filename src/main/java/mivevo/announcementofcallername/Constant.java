/*
 * The announcement settings shared in process: MainActivity loads them from preferences and writes
 * every change here first, and CallService reads them when a call or an SMS comes in. Switches,
 * repeat, rate and pitch start at the values MainActivity falls back to when nothing is saved.
 */
package mivevo.announcementofcallername;

public class Constant {
    public static boolean speakName = true;
    public static boolean announceUnknownNumber = true;
    public static boolean speakSMSName = true;
    public static boolean speakMessage = true;
    public static boolean announceifSilenceVibrate = true;
    /** Position in MainActivity.numbers, not the repeat count itself. */
    public static int repeat = 1;
    public static float speechRate = 1;
    public static float pitch = 1;
    public static String sms_Prefix = "";
    public static String message_Prefix = "";
    /** Panel and test taps counted before the interstitial shows. */
    public static final int AdClickCnt = 3;
}
