// Stand-in for Flutter's AccessibilityBridge.Action.
package unnamed;

public enum SemanticsAction {
    TAP,
    LONG_PRESS,
    SCROLL_UP,
    SCROLL_DOWN,
    /**
     * AccessibilityBridge.Action has many more actions, each with an int value; this stub has only
     * these five and no values.
     */
    SET_TEXT
}
