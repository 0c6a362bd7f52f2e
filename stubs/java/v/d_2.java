package v;

/**
 * Stand-in for an obfuscated support-library class: insets as left, top, right, bottom.
 */
public final class d_2 {
    public final int a, b, c, d;

    public d_2(int a, int b, int c, int d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }
}
