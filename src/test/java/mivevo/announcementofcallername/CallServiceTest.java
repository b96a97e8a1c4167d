/*
 * Drives CallService through real broadcasts under Robolectric and checks what its TextToSpeech
 * was given. setUp registers a fake contacts provider, grants the contacts permission, resets the
 * shared Constant settings and creates the service, which registers its receiver. Each test then
 * sends phone-state or SMS broadcasts through ring or send and compares only the newly spoken
 * lines. Because Constant is static, a field a test changes stays changed until the next setUp.
 */
package mivevo.announcementofcallername;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {
    /** The phone's contacts: one person, Alice, at 5551234; like the phone's, it needs the contacts permission. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Checking the permission as the phone's provider does lets a test deny it and see the
            // service fall back to "unknown number".
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: reading contacts");
            }
            // The single value fills a one-column row, and only the number 5551234, taken from the
            // end of the lookup URI, yields one; any other number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if ("5551234".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {"Alice"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ServiceController<CallService> service;

    @Before
    public void setUp() {
        // Registered under the contacts authority, so contact lookups the service makes reach this
        // fake.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Constant.speakName = true;
        Constant.announceUnknownNumber = true;
        Constant.speakSMSName = true;
        Constant.speakMessage = true;
        // Off here so the silent-phone test sees announcements blocked before it turns the rule
        // on.
        Constant.announceifSilenceVibrate = false;
        // Position 0 gives each ring a single phrase, which every test below expects unless it
        // sets its own.
        Constant.repeat = 0;
        Constant.sms_Prefix = "Message from";
        Constant.message_Prefix = "Message says";
        // create() runs onCreate only, so the receiver and the voice exist without a start
        // command.
        service = Robolectric.buildService(CallService.class).create();
    }

    /** Sends the broadcast as the phone would and returns what the service said because of it. */
    private List<String> send(Intent intent) {
        // The spoken list only grows during a test, so the count taken first lets the result hold
        // just this broadcast's lines.
        int before = shadowOf(service.get().tts).getSpokenTextList().size();
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Broadcasts are delivered on the main looper; idling it runs the receiver before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> spoken = shadowOf(service.get().tts).getSpokenTextList();
        return spoken.subList(before, spoken.size());
    }

    private List<String> ring(String state, String number) {
        return send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** A GSM SMS-DELIVER PDU from a national number, with the text in UCS-2. */
    private static Intent sms(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);
        pdu.write(4);
        // The address length counts digits, not bytes: 7 for 5551234.
        pdu.write(from.length());
        pdu.write(0x81);
        // Two digits go in each byte, the second in the high nibble; an odd count pads with F, so
        // 5551234 ends with the byte 0xF4.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | from.charAt(i) - '0');
        }
        pdu.write(0);
        pdu.write(8);
        pdu.writeBytes(new byte[] {0x42, 0x10, 0x10, 0, 0, 0, 0});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The user-data length is the byte count of the UTF-16 text: 10 for Hello.
        pdu.write(body.length);
        pdu.writeBytes(body);
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void ringingContactIsSpokenTheRepeatCountAtTheSetRateAndPitch() {
        // Position 2 stands for three repeats; 1.5 and 0.5 show up below as 150 and 50 hundredths.
        Constant.repeat = 2;
        Constant.speechRate = 1.5f;
        Constant.pitch = 0.5f;
        assertEquals(Collections.nCopies(3, "Alice is Calling."), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
        assertEquals(150, MainActivityTest.voice(service.get().tts, "rate"));
        assertEquals(50, MainActivityTest.voice(service.get().tts, "pitch"));
        // Answering the call says nothing.
        assertEquals(List.of(), ring(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234"));

        Constant.speakName = false;
        assertEquals(List.of(), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
        Constant.speakName = true;
        // After destroy the receiver is gone, so the later ring adds nothing to the stopped
        // voice's list.
        CallService stopped = service.destroy().get();
        assertTrue(shadowOf(stopped.tts).isShutdown());
        assertEquals(List.of(), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
    }

    @Test
    public void unknownNumberIsSpokenOnlyWhenItsSwitchIsOn() {
        // 5550000 is not in the fake contacts.
        assertEquals(List.of("unknown number is Calling."), ring(TelephonyManager.EXTRA_STATE_RINGING, "5550000"));
        Constant.announceUnknownNumber = false;
        assertEquals(List.of(), ring(TelephonyManager.EXTRA_STATE_RINGING, "5550000"));
        // Without the contacts permission no caller's name can be read.
        Constant.announceUnknownNumber = true;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        // With the permission denied the lookup fails, and even Alice is announced as unknown.
        assertEquals(List.of("unknown number is Calling."), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
    }

    @Test
    public void silentPhoneAnnouncesOnlyWhenTheRuleAllowsIt() {
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(AudioManager.class)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(List.of(), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
        assertEquals(List.of(), send(sms("5551234", "Hello")));
        Constant.announceifSilenceVibrate = true;
        assertEquals(List.of("Alice is Calling."), ring(TelephonyManager.EXTRA_STATE_RINGING, "5551234"));
    }

    @Test
    public void smsSpeaksSenderAndMessageAsTheirSwitchesSay() {
        // Each prefix is joined to its text with a single space.
        assertEquals(List.of("Message from Alice", "Message says Hello"), send(sms("5551234", "Hello")));
        Constant.speakSMSName = false;
        assertEquals(List.of("Message says Hello"), send(sms("5551234", "Hello")));
        Constant.speakSMSName = true;
        Constant.speakMessage = false;
        // An unknown sender is named as "unknown number", and with the message switch off only the
        // sender line is spoken.
        assertEquals(List.of("Message from unknown number"), send(sms("5550000", "Hello")));
    }
}
