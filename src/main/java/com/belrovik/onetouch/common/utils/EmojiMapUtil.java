package com.belrovik.onetouch.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The portal stores emoji as cheat-sheet codes such as ":smile:". replaceCheatSheetEmojis turns
 * those codes into Unicode emoji for display, and replaceUnicodeEmojis turns Unicode emoji typed
 * by the user back into codes before text is sent. Only the codes in EMOJI_MAP are known; any
 * other code or emoji is left as it is.
 */
public class EmojiMapUtil {

    private static final String VARIATION_SELECTOR = "\uFE0F";

    private static final Map<String, String> EMOJI_MAP = new LinkedHashMap<>();

    static {
        EMOJI_MAP.put(":smile:", "\uD83D\uDE04");
        EMOJI_MAP.put(":smiley:", "\uD83D\uDE03");
        EMOJI_MAP.put(":grinning:", "\uD83D\uDE00");
        EMOJI_MAP.put(":laughing:", "\uD83D\uDE06");
        EMOJI_MAP.put(":joy:", "\uD83D\uDE02");
        EMOJI_MAP.put(":sweat_smile:", "\uD83D\uDE05");
        EMOJI_MAP.put(":blush:", "\uD83D\uDE0A");
        EMOJI_MAP.put(":wink:", "\uD83D\uDE09");
        EMOJI_MAP.put(":heart_eyes:", "\uD83D\uDE0D");
        EMOJI_MAP.put(":kissing_heart:", "\uD83D\uDE18");
        EMOJI_MAP.put(":stuck_out_tongue:", "\uD83D\uDE1B");
        EMOJI_MAP.put(":sunglasses:", "\uD83D\uDE0E");
        EMOJI_MAP.put(":neutral_face:", "\uD83D\uDE10");
        EMOJI_MAP.put(":disappointed:", "\uD83D\uDE1E");
        EMOJI_MAP.put(":cry:", "\uD83D\uDE22");
        EMOJI_MAP.put(":sob:", "\uD83D\uDE2D");
        EMOJI_MAP.put(":angry:", "\uD83D\uDE20");
        EMOJI_MAP.put(":+1:", "\uD83D\uDC4D");
        EMOJI_MAP.put(":-1:", "\uD83D\uDC4E");
        EMOJI_MAP.put(":ok_hand:", "\uD83D\uDC4C");
        EMOJI_MAP.put(":clap:", "\uD83D\uDC4F");
        EMOJI_MAP.put(":pray:", "\uD83D\uDE4F");
        EMOJI_MAP.put(":heart:", "\u2764");
    }

    /**
     * Codes to Unicode emoji, for display. Null gives null.
     */
    public static String replaceCheatSheetEmojis(String text) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : EMOJI_MAP.entrySet()) {
            text = text.replace(entry.getKey(), entry.getValue());
        }
        return text;
    }

    /**
     * Unicode emoji to codes, before sending. An emoji followed by the emoji-style variation
     * selector (U+FE0F), as keyboards send a heart, becomes the code alone. Null gives null.
     */
    public static String replaceUnicodeEmojis(String text) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> entry : EMOJI_MAP.entrySet()) {
            text = text.replace(entry.getValue() + VARIATION_SELECTOR, entry.getKey());
            text = text.replace(entry.getValue(), entry.getKey());
        }
        return text;
    }
}
