/*
 * Packs call arguments into a list in the order they are given.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Codecs {
    // A pigeon call's arguments travel as one list.
    public static List encode(Object... args) {
        return Arrays.asList(args);
    }
}
