package A0;

/**
 * Stand-in for an obfuscated support-library class: linear interpolation.
 */
public final class a_2 {
    public static float d(float a, float b, float t, float c) {
        return (a - b) * t + c;
    }
}
