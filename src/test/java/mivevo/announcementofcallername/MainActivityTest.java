/*
 * Runs MainActivity under Robolectric and checks the screen, the shared preferences and Constant
 * after taps, back presses, menu picks and activity results. The preferences file
 * MainActivity.MyPREFERENCES is seeded before launch to act as saved settings and read afterwards
 * to see what the activity stored; launch loads them into Constant, so Constant holds what each
 * launch read. Helpers click a view and run posted main-looper work, read the last phrase the
 * activity's own voice spoke, take the network away, and read a voice's rate and pitch, which
 * CallServiceTest uses too.
 */
package mivevo.announcementofcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The same file the activity reads and writes, so a test can seed it before launch and inspect
     * it afterwards.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * setup() takes the activity through create, start and resume, so work done on resume, such as
     * the auto-start prompt, has already run.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling after the click runs the work the handler posted, so the panel, toast or saved value
     * the click produced can be checked.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String spoken(MainActivity activity) {
        return shadowOf(activity.tts).getLastSpokenText();
    }

    private static void offline() {
        // With no active network info the activity treats the phone as offline: the banner is
        // hidden and no ad is waited for.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The voice's rate or pitch in hundredths, as TextToSpeech keeps it. */
    static int voice(TextToSpeech tts, String key) {
        // mParams is a private Bundle of TextToSpeech, read by reflection under the key "rate" or
        // "pitch"; a rate of 1.5 shows as 150.
        return ((Bundle) ReflectionHelpers.getField(tts, "mParams")).getInt(key);
    }

    @Test
    public void openShowsHomeLoadsSettingsStartsServiceAndAsksPermissions() {
        // Only these four keys are set before launch; every other setting falls back to its
        // default.
        prefs.edit().putBoolean("speakName", false).putInt("repeat", 4).putFloat("pitch", 1.5f)
                .putString("smsPrefix", "From").commit();
        MainActivity activity = launch();

        assertTrue(shown(activity, R.id.homeLayout));
        assertFalse(shown(activity, R.id.callSettingLayout));
        assertTrue(activity.getSupportActionBar().isShowing());
        assertTrue(shown(activity, R.id.adView));
        assertFalse(Constant.speakName);
        assertEquals(4, Constant.repeat);
        assertEquals(1.5f, Constant.pitch, 0);
        assertEquals("From", Constant.sms_Prefix);
        // Started components come out in order: the service, then the permission screen because
        // nothing is granted here, then the voice-data check.
        assertEquals(CallService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(RequestPermissionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());

        // Voice data missing: the engine's install screen opens, or a toast when nothing installs it.
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
        // checkActivities(true) makes a start with no matching activity throw, which is how the
        // second failure reaches the toast instead of the install screen.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Text To Speech needs to be installed"));
    }

    @Test
    public void permissionScreenAsksForTheMissingOnesAndCloses() {
        // With contacts already granted the request lists the other three, in the order of
        // RequestPermissionsActivity's array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Intent asked = shadowOf(launch()).getNextStartedActivity();
        RequestPermissionsActivity activity = Robolectric.buildActivity(RequestPermissionsActivity.class, asked).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.RECEIVE_SMS), Arrays.asList(request.requestedPermissions));
        // The results are not read: any answer closes the screen.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        assertTrue(activity.isFinishing());

        // With all of them granted the app asks nothing: the TTS check is all it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Clearing the queue leaves only what the second launch starts; the null after the check
        // shows no permission screen was opened.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MainActivity main = launch();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void homeTestButtonSpeaksTheSamplePhrase() {
        MainActivity activity = launch();
        click(activity, R.id.test_home);
        assertEquals("Your Friend is Calling.", spoken(activity));
        // The test button counts toward the interstitial just as the panel buttons do.
        assertEquals(1, prefs.getInt("adCnt", 0));
    }

    @Test
    public void interstitialShowsAtTheThresholdAndThePanelOpensWhenItCloses() {
        MainActivity activity = launch();
        // Three taps raise adCnt to the threshold of 3.
        for (int i = 0; i < Constant.AdClickCnt; i++) {
            click(activity, R.id.call_setting);
        }
        assertEquals(Constant.AdClickCnt, prefs.getInt("adCnt", 0));
        activity.onBackPressed();

        // The fourth tap, at the threshold, does not open the panel at once: before the looper
        // runs, home still shows and no ad is loaded.
        activity.findViewById(R.id.call_setting).performClick();
        assertFalse(activity.iad.isLoaded());
        assertTrue(shown(activity, R.id.homeLayout));
        // Once posted work runs the panel is open, the counter is back to 0 and another
        // interstitial is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, R.id.callSettingLayout));
        assertFalse(shown(activity, R.id.homeLayout));
        assertEquals(0, prefs.getInt("adCnt", -1));
        assertTrue(activity.iad.isLoaded());
    }

    @Test
    public void withoutNetworkTheBannerGoesAndThePanelOpensWithoutAnAd() {
        offline();
        // The counter already sits at the threshold, yet offline the SMS panel opens on the first
        // tap.
        prefs.edit().putInt("adCnt", Constant.AdClickCnt).commit();
        MainActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        click(activity, R.id.sms_setting);
        assertTrue(shown(activity, R.id.smsSettingLayout));
        assertFalse(shown(activity, R.id.homeLayout));
    }

    @Test
    public void backFromAPanelGoesHomeAndTheFourthExitAsksForARating() {
        MainActivity activity = launch();
        click(activity, R.id.audio_setting);
        // Back from a panel only returns home; a second back from home leaves the app and counts
        // one exit without a dialog.
        activity.onBackPressed();
        assertTrue(shown(activity, R.id.homeLayout));
        assertFalse(shown(activity, R.id.audioSettingLayout));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, prefs.getInt("ratingCnt", 0));

        // Three earlier exits make the next one the fourth, which shows the rating dialog; yes
        // records the rating and opens the store by its market URI.
        prefs.edit().putInt("ratingCnt", 3).commit();
        MainActivity fourth = launch();
        fourth.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("ratingGiven", false));
        assertEquals("market://details?id=com.iapp.callernameann", shadowOf(fourth).getNextStartedActivity().getDataString());
        assertTrue(fourth.isFinishing());
    }

    /**
     * The activity's dialog is the support AlertDialog; idling runs what its button posted.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ratingLaterOrOkOfflineLeavesTheRatingOpen() {
        offline();
        prefs.edit().putInt("ratingCnt", 3).commit();
        MainActivity activity = launch();
        activity.onBackPressed();
        // Later closes the app and restarts the exit count from 0.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, prefs.getInt("ratingCnt", -1));

        prefs.edit().putInt("ratingCnt", 3).commit();
        // Offline, yes does not record a rating.
        launch().onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("ratingGiven", false));
    }

    @Test
    public void optionsMenuOpensThePolicyRatesAndShares() {
        MainActivity activity = launch();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_privacy));
        // The store web page that privacy, share and the web fallback of rating all use.
        String page = "https://play.google.com/store/apps/details?id=com.iapp.callernameann";

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_privacy));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Sharing goes through a chooser whose wrapped intent carries the page as text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(page, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // No store app: rating opens the web page.
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        // Only a browser for https is known and checkActivities(true) makes unmatched starts
        // throw, so the market link fails and rating falls back to the page.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void autoStartPromptOnlyOnTheFirstResumeOfAListedBrand() throws Exception {
        ShadowBuild.setManufacturer("Samsung");
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Clearing the preferences makes the Xiaomi launch a first resume again, and the
        // auto-start activity is registered so the prompt has a target.
        prefs.edit().clear().commit();
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(autoStart);
        launch();
        // Yes in the prompt starts that auto-start component.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(autoStart, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
    }

    @Test
    public void audioPanelBarsSetTheVoiceAndVolumeAndItsTestSpeaks() {
        MainActivity activity = launch();
        click(activity, R.id.audio_setting);
        assertTrue(shown(activity, R.id.audioSettingLayout));
        SeekBar rate = activity.findViewById(R.id.speechrateSeekbar);
        // Bars map 50 steps to one unit: progress 75 gives rate 1.5, shown in the toast with a
        // leading space and kept as 150 in the voice.
        rate.setProgress(75);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself as a finger
        // lift would.
        shadowOf(rate).getOnSeekBarChangeListener().onStopTrackingTouch(rate);
        assertEquals(1.5f, Constant.speechRate, 0);
        assertEquals(150, voice(activity.tts, "rate"));
        assertEquals(" 1.5", ShadowToast.getTextOfLatestToast());
        assertEquals(1.5f, prefs.getFloat("speechRate", 0), 0);
        SeekBar pitch = activity.findViewById(R.id.pitchSeekbar);
        // Progress 25 gives pitch 0.5, held as 50.
        pitch.setProgress(25);
        shadowOf(pitch).getOnSeekBarChangeListener().onStopTrackingTouch(pitch);
        assertEquals(50, voice(activity.tts, "pitch"));
        assertEquals(0.5f, prefs.getFloat("pitch", 0), 0);
        SeekBar volume = activity.findViewById(R.id.volumeSeekbar);
        // The volume bar sets the music stream directly: progress 3 is volume 3.
        volume.setProgress(3);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(3, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, prefs.getInt("volume", 0));

        // The silence switch starts on, so one click turns it and its saved key off.
        activity.findViewById(R.id.annSilence).performClick();
        assertFalse(Constant.announceifSilenceVibrate);
        assertFalse(prefs.getBoolean("announceifSilenceVibrate", true));
        click(activity, R.id.btn_test_audio);
        assertEquals("Your Friend is Calling.", spoken(activity));
    }

    @Test
    public void callPanelSwitchesAndRepeatAreSaved() {
        MainActivity activity = launch();
        click(activity, R.id.call_setting);
        activity.findViewById(R.id.s_speakName).performClick();
        activity.findViewById(R.id.s_annUnknownNo).performClick();
        assertFalse(Constant.speakName);
        assertFalse(Constant.announceUnknownNumber);
        assertFalse(prefs.getBoolean("speakName", true));
        assertFalse(prefs.getBoolean("announceUnknownNumber", true));
        Spinner repeat = activity.findViewById(R.id.repeatNo);
        // The spinner stores the position, not the label: position 8 shows "10" while
        // Constant.repeat is 8.
        repeat.setSelection(8);
        // Selection listeners run from the looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", repeat.getSelectedItem());
        assertEquals(8, Constant.repeat);
        // The repeat position is checked in the preferences after back leaves the panel.
        activity.onBackPressed();
        assertEquals(8, prefs.getInt("repeat", -1));
    }

    @Test
    public void smsPanelSwitchesAndPrefixesAreSaved() {
        MainActivity activity = launch();
        click(activity, R.id.sms_setting);
        activity.findViewById(R.id.s_SMSName).performClick();
        activity.findViewById(R.id.s_Message).performClick();
        assertFalse(Constant.speakSMSName);
        assertFalse(Constant.speakMessage);
        assertFalse(prefs.getBoolean("speakSMSName", true));
        // speakMessage is saved under the key speakSMS.
        assertFalse(prefs.getBoolean("speakSMS", true));
        ((EditText) activity.findViewById(R.id.et_namePrefix)).setText("Text from");
        ((EditText) activity.findViewById(R.id.et_messagePrefix)).setText("It says");
        // The prefixes typed into the fields are checked after back leaves the panel.
        activity.onBackPressed();
        assertEquals("Text from", Constant.sms_Prefix);
        assertEquals("It says", Constant.message_Prefix);
        assertEquals("Text from", prefs.getString("smsPrefix", null));
        assertEquals("It says", prefs.getString("messagePrefix", null));
    }

    @Test
    public void afterARestartEveryControlShowsTheSavedSetting() {
        // Every setting is seeded away from its default, so each control must show the saved value
        // rather than a default.
        prefs.edit().putBoolean("speakName", false).putBoolean("announceUnknownNumber", false)
                .putBoolean("speakSMSName", false).putBoolean("speakSMS", false).putBoolean("announceifSilenceVibrate", false)
                .putInt("repeat", 5).putFloat("speechRate", 0.5f).putFloat("pitch", 1.5f)
                .putString("smsPrefix", "Text from").putString("messagePrefix", "It says").commit();
        MainActivity activity = launch();
        for (int id : new int[] {R.id.s_speakName, R.id.s_annUnknownNo, R.id.s_SMSName, R.id.s_Message, R.id.annSilence}) {
            assertFalse(((Switch) activity.findViewById(id)).isChecked());
        }
        // Repeat 5 is a spinner position; rate 0.5 and pitch 1.5 appear as progress 25 and 75, and
        // as 50 and 150 in the voice.
        assertEquals(5, ((Spinner) activity.findViewById(R.id.repeatNo)).getSelectedItemPosition());
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.speechrateSeekbar)).getProgress());
        assertEquals(75, ((SeekBar) activity.findViewById(R.id.pitchSeekbar)).getProgress());
        assertEquals(50, voice(activity.tts, "rate"));
        assertEquals(150, voice(activity.tts, "pitch"));

        // Opening and leaving the SMS panel must keep the loaded prefixes in the preferences and
        // the fields.
        click(activity, R.id.sms_setting);
        activity.onBackPressed();
        assertEquals("Text from", prefs.getString("smsPrefix", null));
        assertEquals("It says", ((EditText) activity.findViewById(R.id.et_messagePrefix)).getText().toString());
    }
}
