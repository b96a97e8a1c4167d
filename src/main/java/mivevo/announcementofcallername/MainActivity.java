/*
 * Hosts the settings screen for spoken caller and SMS announcements and keeps those settings in
 * one private preferences file. onCreate loads the saved values into the static Constant fields,
 * then wires seek bars, switches and a spinner so that each change updates Constant right away and
 * is written back to preferences. Four panels (home, audio, call, SMS) share one layout; clicks
 * hide home and show a panel, and back returns to home or, from home, goes through the rating flow
 * before finishing. Every tap on a panel or test button counts toward an interstitial ad. The
 * first resume on three device brands offers to open that vendor's auto-start screen.
 */
package mivevo.announcementofcallername;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, TextToSpeech.OnInitListener, AdapterView.OnItemSelectedListener {
    AdView adView;
    /**
     * Created in findViews with this activity as its init listener, so it must exist before any
     * seek bar or test button can call it; it is stopped and shut down in onDestroy.
     */
    TextToSpeech tts = null;
    /**
     * Set in onInit once the engine reports SUCCESS, even when US English turns out to be
     * unsupported.
     */
    boolean isLoaded = false;
    SharedPreferences sharedpreferences;
    /**
     * Name of the preferences file that holds every setting plus the ad, rating and first-run
     * counters used below.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    LinearLayout callSetting, audioSetting, smsSetting;
    Button testHome, testButton_audioSettings;
    CardView homeL, audioL, callL, smsL;
    /**
     * Last value taken from the volume seek bar, kept so onStopTrackingTouch can save it.
     */
    int volume;
    SeekBar pitchSeekbar, speechRateSeekbar, volumeSeekbar;
    Switch annSilence;
    /**
     * Sample phrase spoken by both test buttons.
     */
    String toSpeak = "Your Friend is Calling.";
    private AudioManager audioManager = null;
    Switch s_annUnknownNo, s_speakName, s_SMSName, s_Message;
    EditText et_MessagePrefix, et_SMSNamePrefix;
    InterstitialAd iad;
    Spinner repeatAnnNo;
    /**
     * Spinner labels for the repeat setting; the spinner position, not the label, is what gets
     * stored.
     */
    static String[] numbers = {"1","2","3","4","5","6","7","8","10"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The Mobile Ads SDK is initialized before any ad object is created or asked to load.
        MobileAds.initialize(this,getString(R.string.app_id));

        // The interstitial starts loading here so it is more likely to be ready when onClick
        // reaches the ad threshold.
        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.ad_full));
        iad.loadAd(new AdRequest.Builder().build());

        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        // The banner shows only once an ad has loaded and is removed from the layout if loading
        // fails.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });

        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

        // checkTTS starts the engine data check; its answer comes back in onActivityResult with
        // request code 1.
        checkTTS();
        // findViews must run before the preference reads below, because the prefix defaults read
        // the EditText fields and the seek bar code uses audioManager and tts set there.
        findViews();
        // Missing keys fall back to true for switches, 1 for repeat and 1.0 for rate and pitch, so
        // a fresh install starts with every announcement on.
        Constant.speakName = sharedpreferences.getBoolean("speakName",true);
        Constant.announceUnknownNumber = sharedpreferences.getBoolean("announceUnknownNumber",true);
        Constant.speakSMSName = sharedpreferences.getBoolean("speakSMSName",true);
        Constant.speakMessage = sharedpreferences.getBoolean("speakSMS",true);
        Constant.announceifSilenceVibrate = sharedpreferences.getBoolean("announceifSilenceVibrate",true);
        Constant.repeat = sharedpreferences.getInt("repeat",1);
        Constant.speechRate = sharedpreferences.getFloat("speechRate",1);
        Constant.pitch = sharedpreferences.getFloat("pitch",1);
        // When no prefix is saved yet, the default is whatever text the layout put in the
        // EditText.
        Constant.sms_Prefix = sharedpreferences.getString("smsPrefix",et_SMSNamePrefix.getText().toString());
        Constant.message_Prefix = sharedpreferences.getString("messagePrefix",et_MessagePrefix.getText().toString());
        // The controls and the voice show the loaded values; this runs before any listener is set.
        s_speakName.setChecked(Constant.speakName);
        s_annUnknownNo.setChecked(Constant.announceUnknownNumber);
        s_SMSName.setChecked(Constant.speakSMSName);
        s_Message.setChecked(Constant.speakMessage);
        annSilence.setChecked(Constant.announceifSilenceVibrate);
        et_SMSNamePrefix.setText(Constant.sms_Prefix);
        et_MessagePrefix.setText(Constant.message_Prefix);
        tts.setSpeechRate(Constant.speechRate);
        tts.setPitch(Constant.pitch);


        Log.d("PreferenceValues"," "+sharedpreferences.getBoolean("speakName",true));
        Log.d("PreferenceValues"," "+sharedpreferences.getBoolean("announceUnknownNumber",true));
        Log.d("PreferenceValues"," "+sharedpreferences.getBoolean("speakSMSName",true));
        Log.d("PreferenceValues"," "+sharedpreferences.getBoolean("speakSMS",true));
        Log.d("PreferenceValues"," "+sharedpreferences.getBoolean("announceifSilenceVibrate",true));
        Log.d("PreferenceValues"," "+sharedpreferences.getInt("volume",0));
        Log.d("PreferenceValues"," "+sharedpreferences.getInt("repeat",0));
        Log.d("PreferenceValues"," "+sharedpreferences.getFloat("speechRate",0));
        Log.d("PreferenceValues"," "+sharedpreferences.getFloat("pitch",0));
        Log.d("PreferenceValues"," "+sharedpreferences.getString("smsPrefix",et_SMSNamePrefix.getText().toString()));
        Log.d("PreferenceValues"," "+sharedpreferences.getString("messagePrefix",et_MessagePrefix.getText().toString()));

        // Permission prompts are handed to a separate activity only above API 22, since runtime
        // permissions start with API 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // runtime permissions are needed from Marshmallow on
            RequestPermissionsActivity.startPermissionActivity(this);
        }


        // The call service is started on every onCreate, not just on first launch.
        startService(new Intent(this, CallService.class));

        // Seek bar progress maps to rate as progress / 50, so a saved 1.5 shows as 75 and 1.0 as
        // 50. Progress is set before the listener is attached, so this restore does not fire
        // onProgressChanged.
        speechRateSeekbar.setProgress((int) (Constant.speechRate * 50));

        speechRateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Integer progress becomes a float rate, for example 25 gives 0.5; it is applied
                // to tts at once so the test buttons hear it.
                Constant.speechRate = (float) i / 50;
                tts.setSpeechRate(Constant.speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The rate is shown and saved only when the drag ends, not on each step.
                Toast.makeText(getApplicationContext(), " " + Constant.speechRate, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putFloat("speechRate", Constant.speechRate);
                editor.apply();

            }
        });

        // Same progress / 50 mapping as speech rate, so pitch 1.0 sits at progress 50.
        pitchSeekbar.setProgress((int) (Constant.pitch * 50));

        pitchSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int pitch, boolean b) {
                Constant.pitch = (float) pitch / 50;
                tts.setPitch(Constant.pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Toast.makeText(getApplicationContext(), " " + Constant.pitch, Toast.LENGTH_SHORT).show();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putFloat("pitch", Constant.pitch);
                editor.apply();

            }
        });
        // The bar's range is taken from the device's music stream maximum, so progress is a real
        // stream level, not a percentage.
        volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Starts from the current system music volume, not from the saved "volume" key.
        volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int vol, boolean b) {

                // Moving the bar changes the system music volume directly, with no flags, so no
                // volume UI is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                volume = vol;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putInt("volume", volume);
                editor1.apply();
            }
        });


        // Each switch writes Constant first and then saves the same value, so in-process readers
        // see the change before the asynchronous apply finishes.
        s_speakName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.speakName = b;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("speakName", Constant.speakName);
                editor.apply();
            }
        });
        s_annUnknownNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.announceUnknownNumber = b;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("announceUnknownNumber", Constant.announceUnknownNumber);
                editor.apply();
            }
        });
        annSilence.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.announceifSilenceVibrate = b;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("announceifSilenceVibrate", Constant.announceifSilenceVibrate);
                editor.apply();
            }
        });
        s_SMSName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.speakSMSName = b;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("speakSMSName", Constant.speakSMSName);
                editor.apply();
            }
        });
        s_Message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Constant.speakMessage = b;
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("speakSMS", Constant.speakMessage);
                editor.apply();
            }
        });
        // The spinner listener was attached in findViews, so the selection below also passes
        // through onItemSelected and writes Constant.repeat back.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, numbers);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatAnnNo.setAdapter(spinnerAdapter);
        // Constant.repeat holds a position, so a saved 2 selects the label "3".
        repeatAnnNo.setSelection(Constant.repeat);

    }

    /**
     * Returns true only on the first call per install: it reads "RanBefore" and, when it is false,
     * writes true right away so every later call returns false.
     */
    private boolean isFirstTime()
    {

        boolean ranBefore = sharedpreferences.getBoolean("RanBefore", false);

        Log.d("PreferenceValues","dialogOpened > "+sharedpreferences.getBoolean("RanBefore", false));

        if (!ranBefore) {
            // first time

            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("RanBefore", true);
            editor.apply();
        }
        Log.d("PreferenceValues","ranBefore > "+!ranBefore);
        return !ranBefore;


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds menu items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_privacy:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.policy_url)));
                startActivity(i);
                break;
            case R.id.action_rate:

                final String appName = "com.iapp.callernameann";
                try {
                    // The market: scheme needs a store app; without one the
                    // ActivityNotFoundException leads to the web link built from the share-link
                    // prefix plus the package id.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + appName)));
                }
                break;
            case R.id.action_share:
                String link = "com.iapp.callernameann";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.menu_share_link) + link);
                startActivity(Intent.createChooser(intent, "Share link using"));

                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {


        // isFirstTime flips its flag even on other brands, so the auto-start prompt is offered at
        // most once per install, and only on the three brands listed.
        if (isFirstTime()){
            String manufacturer = Build.MANUFACTURER;
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                //this will open auto start screen where user can enable permission for your app
                open();
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                open();
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                open();
            }

        }
        super.onResume();
    }

    /**
     * Looks the number up through the contacts PhoneLookup filter URI, with the number URI-encoded
     * so symbols such as '+' stay part of the path. It returns the first match's display name, or
     * the literal "unknown number" when no row matches or the contacts permission is missing.
     */
    static String getContactName(Context context, String phone) {
        // Without the permission the contacts provider throws instead of answering.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return "unknown number";
        }

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));

        String projectionId[] = {ContactsContract.PhoneLookup.DISPLAY_NAME};

        Cursor cursor = context.getContentResolver().query(uri, projectionId, null, null, null);


        if (cursor.moveToFirst()) {

            return cursor.getString(0);
        }
        return "unknown number";
    }


    /**
     * Asks the TTS engine whether voice data is installed, using request code 1. Any exception,
     * such as no activity handling the action, is ignored, so no result arrives and
     * onActivityResult does nothing.
     */
    private void checkTTS() {
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            startActivityForResult(checkTTSIntent, 1);
        } catch (Exception e) {
        }

    }

    private void findViews() {

        callSetting = findViewById(R.id.call_setting);
        audioSetting = findViewById(R.id.audio_setting);
        smsSetting = findViewById(R.id.sms_setting);
        testHome = findViewById(R.id.test_home);

        homeL = findViewById(R.id.homeLayout);
        audioL = findViewById(R.id.audioSettingLayout);
        callL = findViewById(R.id.callSettingLayout);
        smsL = findViewById(R.id.smsSettingLayout);

        // The engine initializes asynchronously and reports through onInit; calls made before that
        // are not guaranteed to speak.
        tts = new TextToSpeech(this, this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        speechRateSeekbar = findViewById(R.id.speechrateSeekbar);
        pitchSeekbar = findViewById(R.id.pitchSeekbar);
        volumeSeekbar = findViewById(R.id.volumeSeekbar);
        annSilence = findViewById(R.id.annSilence);
        testButton_audioSettings = findViewById(R.id.btn_test_audio);

        s_annUnknownNo = findViewById(R.id.s_annUnknownNo);
        s_speakName = findViewById(R.id.s_speakName);
        repeatAnnNo = findViewById(R.id.repeatNo);


        s_SMSName = findViewById(R.id.s_SMSName);
        s_Message = findViewById(R.id.s_Message);

        et_SMSNamePrefix = findViewById(R.id.et_namePrefix);
        et_MessagePrefix = findViewById(R.id.et_messagePrefix);

        // Panel and test-button clicks all go to onClick, which dispatches on the view id.
        callSetting.setOnClickListener(this);
        audioSetting.setOnClickListener(this);
        smsSetting.setOnClickListener(this);
        testHome.setOnClickListener(this);
        testButton_audioSettings.setOnClickListener(this);
        repeatAnnNo.setOnItemSelectedListener(this);


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_setting:
                // For example, with a threshold of 3, taps one to three raise the count to 3 and
                // open the panel, and the fourth tap reaches the ad branch.
                if (sharedpreferences.getInt("adCnt",0) == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        homeL.setVisibility(View.INVISIBLE);
                        audioL.setVisibility(View.VISIBLE);
                    }

                    // The listener is set after show(), which still works because onAdClosed fires
                    // only when the user dismisses the ad. It replaces the listener any earlier
                    // tap set, so the last tapped case decides what happens on close.
                    iad.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            homeL.setVisibility(View.INVISIBLE);
                            audioL.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putInt("adCnt", 0);
                            editor1.apply();
                            // A shown interstitial cannot be shown again, so a new request is made
                            // for the next time the threshold is reached.
                            iad.loadAd(new AdRequest.Builder().build());

                        }
                    });
                }
                else
                {
                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                    editor1.putInt("adCnt", sharedpreferences.getInt("adCnt", 0) +1);
                    editor1.apply();
                    homeL.setVisibility(View.INVISIBLE);
                    audioL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_test_audio:
                if (sharedpreferences.getInt("adCnt",0) == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        // With no ad ready, the test phrase is spoken at once; QUEUE_FLUSH drops
                        // anything still queued, so repeated taps restart the phrase.
                        tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                    }

                    iad.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putInt("adCnt", 0);
                            editor1.apply();
                            iad.loadAd(new AdRequest.Builder().build());

                        }
                    });
                }
                else {
                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                    editor1.putInt("adCnt", sharedpreferences.getInt("adCnt", 0) +1);
                    editor1.apply();
                    tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                }

                break;
            case R.id.call_setting:
                if (sharedpreferences.getInt("adCnt",0) == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        callL.setVisibility(View.VISIBLE);
                        homeL.setVisibility(View.INVISIBLE);
                    }

                    iad.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            callL.setVisibility(View.VISIBLE);
                            homeL.setVisibility(View.INVISIBLE);
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putInt("adCnt", 0);
                            editor1.apply();
                            iad.loadAd(new AdRequest.Builder().build());

                        }
                    });
                }
                else
                {
                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                    editor1.putInt("adCnt", sharedpreferences.getInt("adCnt", 0) +1);
                    editor1.apply();
                    callL.setVisibility(View.VISIBLE);
                    homeL.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.sms_setting:
                if (sharedpreferences.getInt("adCnt",0) == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        homeL.setVisibility(View.INVISIBLE);
                        smsL.setVisibility(View.VISIBLE);
                    }

                    iad.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            homeL.setVisibility(View.INVISIBLE);
                            smsL.setVisibility(View.VISIBLE);
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putInt("adCnt", 0);
                            editor1.apply();
                            iad.loadAd(new AdRequest.Builder().build());

                        }
                    });
                }
                else {
                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                    editor1.putInt("adCnt", sharedpreferences.getInt("adCnt", 0) +1);
                    editor1.apply();
                    homeL.setVisibility(View.INVISIBLE);
                    smsL.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.test_home:
                if (sharedpreferences.getInt("adCnt",0) == Constant.AdClickCnt) {
                    if (iad.isLoaded()) {
                        iad.show();
                    } else {
                        tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                    }

                    iad.setAdListener(new AdListener(){
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdClosed() {
                            tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putInt("adCnt", 0);
                            editor1.apply();
                            iad.loadAd(new AdRequest.Builder().build());

                        }
                    });
                }
                else
                {
                    SharedPreferences.Editor editor1 = sharedpreferences.edit();
                    editor1.putInt("adCnt", sharedpreferences.getInt("adCnt", 0) + 1);
                    editor1.apply();
                    tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null);
                }

                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Any open panel leaves home INVISIBLE, so this check tells a panel view apart from the
        // home view. Leaving a panel is the only place where the prefix texts are copied into
        // Constant.
        if (homeL.getVisibility() == View.INVISIBLE) {
            homeL.setVisibility(View.VISIBLE);
            callL.setVisibility(View.INVISIBLE);
            audioL.setVisibility(View.INVISIBLE);
            smsL.setVisibility(View.INVISIBLE);
            Constant.sms_Prefix = String.valueOf(et_SMSNamePrefix.getText());
            Constant.message_Prefix = String.valueOf(et_MessagePrefix.getText());
        } else {
            // From home, back does not finish directly; ratingDialog decides whether to finish or
            // first show the rating prompt.
            ratingDialog();
        }
        // Prefixes and repeat are saved on every back press, which is the only point where the
        // spinner choice and edited prefixes reach preferences.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("smsPrefix", Constant.sms_Prefix);
        editor.putString("messagePrefix", Constant.message_Prefix);
        editor.apply();

        SharedPreferences.Editor editor4 = sharedpreferences.edit();
        editor4.putInt("repeat", Constant.repeat);
        editor4.apply();

    }

    @Override
    public void onInit(int i) {
        if (i == TextToSpeech.SUCCESS) {
            // The language result is only logged; isLoaded is already true, so a missing or
            // unsupported language does not stop later speak calls.
            int result = tts.setLanguage(Locale.US);
            isLoaded = true;
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("error", "This Language is not supported");
            }
        } else {
            Log.e("error", "Initialization Failed!");

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one checkTTS uses. Any result other than CHECK_VOICE_DATA_PASS
        // opens the engine's install-data screen, and a failed launch falls back to a toast.
        if (requestCode == 1) {
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                try {
                    Intent installIntent = new Intent();

                    installIntent.setAction(
                            TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                    startActivity(installIntent);
                } catch (Exception e) {
                    Toast.makeText(this, "Text To Speech needs to be installed from Google Play to use this app.", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Stores the zero-based position, so the label "1" becomes 0 and "10" becomes 8.
        Constant.repeat = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the engine's connection when the activity goes away; stop() first cuts off any
        // speech still playing.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Shows a dialog whose OK button opens the vendor auto-start screen for the current brand. The
     * intent is explicit, by component name, and is launched only if queryIntentActivities finds a
     * match, so devices without that screen do nothing. Any exception is logged and ignored.
     */
    public void open() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.alert_title));
        builder.setMessage(getResources().getString(R.string.alert_message));
        builder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent();
                    Log.d("autostartServiceIntent", "starting");
                    String manufacturer = Build.MANUFACTURER;
                    if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        Log.d("autostartServiceIntent", "in Xiomi");
                    }

                    else if ("oppo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                        Log.d("autostartServiceIntent", "Oppo");
                    }
                    else if ("vivo".equalsIgnoreCase(manufacturer)) {
                        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                        Log.d("autostartServiceIntent", "in Vivo");
                    }


                    // NEW_TASK is needed because the intent is launched from the application
                    // context, not from the activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() > 0) {
                        getApplicationContext().startActivity(intent);
                        Log.d("autostartServiceIntent", "in Vivo" +list);
                    }
                } catch (Exception e) {
                    Log.d("autostartServiceIntent", "in Vivo catch block" +e);
                }
            }

        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }



    /**
     * Shows the rating prompt on every fourth exit from home until a rating is recorded. With
     * "ratingCnt" at 0, 1 and 2 the app counts up and finishes; at 3 it resets to 0 and calls
     * dialogBox, which finishes after the user picks a button. Once "ratingGiven" is true, back
     * from home always just finishes.
     */
    public void ratingDialog() {

        if (sharedpreferences.getBoolean("ratingGiven", false)) {
            finish();
        } else {
            if (sharedpreferences.getInt("ratingCnt", 0) == 3) {
                SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putInt("ratingCnt", 0);
                editor1.apply();
                dialogBox();
            } else {
                SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putInt("ratingCnt", sharedpreferences.getInt("ratingCnt", 0) + 1);
                editor1.apply();
                finish();
            }
        }
    }

    /**
     * Builds the rating prompt. OK marks the rating as given only when a network is connected,
     * then opens the store page, falling back to the web link, and finishes. Later only finishes,
     * so the four-exit cycle continues.
     */
    public void dialogBox() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.rate) + " " + getResources().getString(R.string.app_name));

        builder.setMessage(getResources().getString(R.string.rate_msg))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        // Without a connection the flag stays false, so the prompt comes back
                        // after the next four exits.
                        if (isNetworkAvailable()) {
                            SharedPreferences.Editor editor1 = sharedpreferences.edit();
                            editor1.putBoolean("ratingGiven", true);
                            editor1.apply();

                        }
                        final String appName = "com.iapp.callernameann";
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.menu_share_link) + appName)));
                        }
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; no active
     * network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
