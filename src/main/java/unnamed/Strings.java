/*
 * Text helpers: cut text to a maximum length, and test whether text is only whitespace.
 */
package unnamed;

public final class Strings {
    public static String truncate(String text, int length) {
        return text.length() > length ? text.substring(0, length) : text;
    }

    public static boolean isBlank(CharSequence text) {
        // trim drops leading and trailing characters at or below space, so text made only of such
        // characters is blank.
        return text.toString().trim().isEmpty();
    }
}
