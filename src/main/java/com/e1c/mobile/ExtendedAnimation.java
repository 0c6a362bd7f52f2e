package com.e1c.mobile;

import com.e1c.mobile.anim.AnimationSet;

/**
 * An animation that AnimationSet runs on an IView: it names the aspect it changes by one bit and
 * reports its end to the engine through its native handle.
 */
public interface ExtendedAnimation {
    boolean requiresLayout();

    int getChangeFlags();

    void setNativeHandle(long nativeHandle);

    /**
     * Writes the set's saved value back to the view and reports the end once; finished is true for
     * a natural end.
     */
    void endAnimation(AnimationSet anim, boolean finished);

    /**
     * Alpha, background, border and frame animations change how the view looks without moving it.
     */
    default boolean willChangeAppearance() {
        return (getChangeFlags() & 0x2007) != 0;
    }
}
