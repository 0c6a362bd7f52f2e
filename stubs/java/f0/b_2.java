package f0;

/**
 * Stand-in for an obfuscated window-library class: a static flag that the caller reads.
 */
public final class b_2 {
    public static int a;
}
