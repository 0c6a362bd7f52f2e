package h2;

/**
 * Stand-in for an obfuscated language-runtime class: null checks of expressions.
 */
public final class h_2 {
    public static void e(Object value, String expression) {
        if (value == null)
            throw new NullPointerException(expression + " must not be null");
    }
}
