/*
 * Runs in the background once MainActivity starts it and speaks incoming callers and SMS as the
 * settings in Constant say. It owns its own voice and one receiver for the phone-state and
 * SMS-received broadcasts, and releases both when it is destroyed.
 */
package mivevo.announcementofcallername;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.provider.Telephony;
import android.speech.tts.TextToSpeech;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CallService extends Service implements TextToSpeech.OnInitListener {
    TextToSpeech tts;

    /**
     * The one receiver gets both actions registered in onCreate and reads Constant afresh for each
     * broadcast, so settings changed in MainActivity apply to the next call or SMS.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On silent or vibrate nothing is said unless the user asked for it.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && !Constant.announceifSilenceVibrate) {
                return;
            }
            // The filter holds only two actions, so anything other than a phone-state change is
            // the SMS broadcast.
            if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                announceCall(intent);
            } else {
                announceSms(intent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing this as the listener makes onInit run once the engine is ready; the voice and
        // the receiver made here are both released in onDestroy.
        tts = new TextToSpeech(this, this);
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.US);
        }
    }

    /** Speaks "<name> is Calling." as often as the repeat label at position Constant.repeat says. */
    private void announceCall(Intent intent) {
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        // Only the ringing state with a number is announced; the off-hook and idle broadcasts
        // return here, so answering or ending the call says nothing.
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE)) || number == null) {
            return;
        }
        String name = MainActivity.getContactName(this, number);
        // A caller missing from the contacts comes back as the text "unknown number" and is
        // governed by announceUnknownNumber; a found name by speakName.
        if ("unknown number".equals(name) ? Constant.announceUnknownNumber : Constant.speakName) {
            // Constant.repeat is a position: with repeat 2 the label there is "3", so the phrase
            // is spoken three times.
            int times = Integer.parseInt(MainActivity.numbers[Constant.repeat]);
            for (int i = 0; i < times; i++) {
                speak(name + " is Calling.");
            }
        }
    }

    private void announceSms(Intent intent) {
        // A long SMS comes as several parts; their bodies are joined in order, and the sender is
        // taken from the first.
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null || parts.length == 0) {
            return;
        }
        StringBuilder message = new StringBuilder();
        for (SmsMessage part : parts) {
            message.append(part.getMessageBody());
        }
        if (Constant.speakSMSName) {
            speak(Constant.sms_Prefix + " " + MainActivity.getContactName(this, parts[0].getOriginatingAddress()));
        }
        if (Constant.speakMessage) {
            speak(Constant.message_Prefix + " " + message);
        }
    }

    private void speak(String text) {
        // Rate and pitch are applied before each utterance so a change in Constant reaches the
        // next one; QUEUE_ADD queues repeats and the sender and message lines instead of cutting
        // them off.
        tts.setSpeechRate(Constant.speechRate);
        tts.setPitch(Constant.pitch);
        tts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no broadcast reaches the voice after it is shut down.
        unregisterReceiver(receiver);
        tts.stop();
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
