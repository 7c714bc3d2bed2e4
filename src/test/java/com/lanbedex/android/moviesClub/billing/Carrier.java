/*
 * Helpers for the billing tests. phone sets the number that Robolectric's shadowed
 * TelephonyManager reports. sms injects an incoming message: it rebuilds a platform-made
 * SMS-SUBMIT PDU as an SMS-DELIVER PDU and broadcasts it the way the system delivers SMS.
 */
package com.lanbedex.android.moviesClub.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;

/** Steps the billing tests share: the handset's number and an incoming SMS. */
final class Carrier {
    private Carrier() {
    }

    /** The handset's own phone number (none for a device without a SIM). */
    static void phone(String number) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number(number);
    }


    /**
     * An SMS arrives: the SMS_RECEIVED broadcast with one SMS-DELIVER PDU, made from the platform's
     * SMS-SUBMIT PDU of the text (the same address, protocol and coding, plus a time stamp).
     */
    static void sms(String from, String text) {
        byte[] submit = SmsMessage.getSubmitPdu(null, from, text, false).encodedMessage;
        // The index of the protocol identifier. The submit PDU begins with its first octet and
        // message reference, then the address length in digits, the address type and the digits
        // packed two per byte. For "22000" this gives 4 + (5 + 1) / 2 = 7.
        int pid = 4 + (submit[2] + 1) / 2;
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A zero length means no service centre address comes before the message.
        pdu.write(0);
        // The deliver PDU's own first octet; the submit PDU's first octet and message reference
        // are never copied.
        pdu.write(0x04);
        // Copies the address, the protocol identifier and the coding scheme, which follow one
        // another the same way in both PDU kinds.
        pdu.write(submit, 2, pid);
        // A deliver PDU carries a seven-octet service centre time stamp after the coding scheme,
        // which a submit PDU does not have.
        pdu.write(new byte[] {0x52, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // From pid + 2 on come the user data length and the text, copied unchanged.
        pdu.write(submit, pid + 2, submit.length - pid - 2);
        // The extras follow the system SMS_RECEIVED broadcast: an array of PDUs under pdus, and
        // their format.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
    }
}
