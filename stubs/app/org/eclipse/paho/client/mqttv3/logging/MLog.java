/*
 * Stand-in, not part of paho mqttv3 1.2.5: the SDK's MQTT code calls MLog.getMessageByResponseCode,
 * which that paho release does not have. Given an MqttException's text ("message (reasonCode)" and
 * an optional " - cause"), it answers paho's catalog message for the reason code; text without a
 * code comes back as it is.
 */
package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MLog {
    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d{1,9})\\)");

    private MLog() {
    }

    public static String getMessageByResponseCode(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = REASON_CODE.matcher(text);
        if (!matcher.find()) {
            return text;
        }
        int code = Integer.parseInt(matcher.group(1));
        return "[" + code + "] " + MessageCatalog.getMessage(code) + text.substring(matcher.end());
    }
}
