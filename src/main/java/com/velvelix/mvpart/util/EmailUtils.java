/*
 * Checks an address's shape against one pattern: local part, @, dot-separated labels, and a final
 * label of two or more letters; null fails.
 */
package com.velvelix.mvpart.util;

import java.util.regex.Pattern;

public final class EmailUtils {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    private EmailUtils() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
