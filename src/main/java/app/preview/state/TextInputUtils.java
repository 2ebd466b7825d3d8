/*
 * Text helpers for Android widgets: colouring the first regex match in a string, and limiting an
 * EditText to a set of characters and a maximum length.
 */
package app.preview.state;

import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextInputUtils {
    /**
     * match is compiled as a regular expression, so metacharacters in it are not matched
     * literally. Only the first match is coloured, and later occurrences stay plain.
     */
    public static SpannableString highlightMatch(String originalText, String match, int color) {
        SpannableString spannable = new SpannableString(originalText);
        Pattern pattern = Pattern.compile(match);
        Matcher matcher = pattern.matcher(spannable);

        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    public static void setAsciiInputFilter(EditText editText) {
        TextInputUtils.setAsciiInputFilterWithLength(editText, 32);
    }

    public static void setAsciiInputFilterWithLength(EditText editText, int maxLength) {
        if (editText == null) return;
        // Rebuilds the inserted range keeping only allowed characters, so pasting "a b€" inserts
        // "ab€"; the space is dropped because the range starts at '!'. When nothing is kept, the
        // empty result cancels the insert.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            if (source == null) return null;
            StringBuilder filteredStringBuilder = new StringBuilder();

            for (int i = start; i < end; i++) {
                char character = source.charAt(i);

                // Printable ASCII plus the yen sign, middle dot and euro sign
                if ((character >= '!' && character <= '~') || character == '\u00A5' || character == '\u00B7' || character == '\u20AC') {
                    filteredStringBuilder.append(character);
                }
            }

            return filteredStringBuilder;
        };
        // The character filter runs before the length filter, so only kept characters count toward
        // maxLength, which setAsciiInputFilter sets to 32. These filters replace any that were set
        // earlier.
        editText.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(maxLength) });
    }
}
