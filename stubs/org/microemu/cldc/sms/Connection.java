package org.microemu.cldc.sms;

import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the SMS billing service behind Connector.open("sms://..."), which MicroEmulator
 * looks up by this class name. It answers unpaid: send() is refused with a SecurityException, as
 * when the user denies the message, so the game's sendSms returns false at once. Only a test's own
 * call to setAccepting(true) makes it accept; accepted messages are kept in SENT as
 * "address|text".
 */
public class Connection implements ConnectionImplementation, MessageConnection {

    public static final Vector SENT = new Vector();

    private static boolean accepting = false;

    public static void setAccepting(boolean accept) {
        accepting = accept;
    }

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        return this;
    }

    /**
     * The type is ignored and a text message is always given; JSR 120 also makes binary ones.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) {
        if (!accepting) {
            throw new SecurityException("sending SMS is not paid for");
        }
        Text text = (Text) msg;
        SENT.addElement(text.address + "|" + text.payload);
    }

    public void close() {
    }

    static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
