package f0;

/**
 * Stand-in for an obfuscated window-library class: holds the window metrics calculator.
 */
public final class c_2 {
    public static Q1.c_2 b = new Q1.c_2();
}
