package com.daldalio.common.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the maker's common library: string helpers (outside code no registry serves; see
 * README).
 */
public class StringUtils {

    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int RANDOM_LENGTH = 16;
    private static final Random RANDOM = new SecureRandom();

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * A random UUID in its 36-character form.
     */
    public static String get36UUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 16 random letters and digits.
     */
    public static String getRandomString() {
        StringBuilder builder = new StringBuilder(RANDOM_LENGTH);
        for (int i = 0; i < RANDOM_LENGTH; i++) {
            builder.append(ALPHANUMERIC.charAt(RANDOM.nextInt(ALPHANUMERIC.length())));
        }
        return builder.toString();
    }
}
