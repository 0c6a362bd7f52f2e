/*
 * Robolectric tests of the engine's native views: property animations added through AnimationSet,
 * frame animations, UIText drawing, and UIAdView layout and lifecycle forwarding. Tests step
 * animations by hand through run(time) or let the window's draw passes drive them, and read the
 * NativeOn... callbacks from EngineLog.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.e1c.mobile.anim.AnimationSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
    private ActivityController<App> controller;
    private UIView view;

    @Before
    public void setUp() throws Exception {
        // Cleared before App is built so earlier tests' animation ends do not count; every test
        // starts from a 10 by 10 view at the origin.
        EngineLog.clear();
        controller = Robolectric.buildActivity(App.class).setup();
        view = new UIView();
        view.setBounds(0, 0, 10, 10);
    }

    /**
     * Adds with 100 as the duration, so run(50) is the midpoint and run(100) the end; the handle
     * comes back in NativeOnAnimationEnd.
     */
    private void add(Animation animation, long handle) {
        AnimationSet.addAnimation(view, animation, 100, 0, 0, false, 0, handle);
    }

    /**
     * Steps the view's AnimationSet to the given time with a throwaway Transformation and returns
     * the set so callers can see which animations remain.
     */
    private AnimationSet run(long time) {
        AnimationSet set = (AnimationSet) view.getAnimation();
        set.getTransformation(time, new Transformation());
        return set;
    }

    private RectF bounds() {
        RectF bounds = new RectF();
        view.getBounds(bounds);
        return bounds;
    }

    @Test
    public void eachAnimationRunsToTheValueSetAndEndsOnce() throws Exception {
        add(AnimationSet.createAlphaAnimation(false, 0, 1, view), 1);
        add(AnimationSet.createBackgroundColorAnimation(false, 0xffff0000, 0xff0000ff, view), 2);
        add(AnimationSet.createBorderColorAnimation(false, 0xffff0000, 0xff0000ff, view), 3);
        add(AnimationSet.createBoundsAnimation(false, 0, 0, 10, 10, 20, 20, 40, 40, view), 4);
        add(AnimationSet.createPositionAnimation(false, 0, 20, 0, 20, view), 5);
        add(AnimationSet.createRotateAnimation(false, 0, 90, view), 6);
        add(AnimationSet.createScaleAnimation(false, 1, 2, 1, 2, view), 7);
        AnimationSet.setAlpha2(view, 0.5f);
        AnimationSet.setBackgroundColor2(view, 0xff00ff00);
        AnimationSet.setBorderColor2(view, 0xff00ff00);
        // The set*2 calls give the values the view must hold once the animations end, over the
        // animations' own end values: bounds end at 30, 40, 50, 60, not 20, 20, 40, 40.
        AnimationSet.setBounds2(view, 30, 40, 50, 60);
        AnimationSet.setPosition2(view, 30, 40);
        AnimationSet.setRotation2(view, 45);
        AnimationSet.setScale(view, 3, 3);
        run(0);
        run(50);
        // At 50 of 100 the bounds are halfway: 0 to 20 gives 10, and 10 to 40 gives 25.
        assertEquals(new RectF(10, 10, 25, 25), bounds());
        // At 100 every animation has finished and been removed from the set.
        assertEquals(0, run(100).getAnimations().size());
        run(200);
        assertEquals(new RectF(30, 40, 50, 60), bounds());
        assertEquals(0.5f, view.getAlpha(), 0);
        assertEquals(0xff00ff00, view.getBackgroundColor());
        assertEquals(0xff00ff00, view.getBorderColor());
        assertEquals(45, view.getRotation(), 0);
        assertEquals(3, view.getScaleY(), 0);
        assertEquals(7, EngineLog.count("NativeOnAnimationEnd"));
        for (int handle = 1; handle <= 7; handle++)
            assertEquals(1, EngineLog.count("NativeOnAnimationEnd " + handle + " true"));
    }

    @Test
    public void animationsAreReplacedRemovedAndCancelled() throws Exception {
        add(AnimationSet.createPositionAnimation(false, 0, 20, 0, 20, view), 8);
        add(AnimationSet.createPositionAnimation(false, 0, 20, 0, 20, view), 9);
        // The second position animation, 9, replaced the first, so 8 ends with false; 9, taken out
        // by removePositionAnimation, logs no end, and a second remove finds nothing and returns
        // 0.
        AnimationSet.setPosition2(view, 7, 7);
        assertEquals(9, AnimationSet.removePositionAnimation(view));
        assertEquals(0, AnimationSet.removePositionAnimation(view));
        // The view keeps its 10 by 10 size at the position 7, 7 set above.
        assertEquals(new RectF(7, 7, 17, 17), bounds());
        add(AnimationSet.createAlphaAnimation(false, 0, 1, view), 10);
        add(AnimationSet.createScaleAnimation(false, 1, 2, 1, 2, view), 11);
        // Cancelling the set removes it from the view, leaves alpha and scale at 1 rather than
        // their animated ends, and reports 10 and 11 as ended with false.
        view.getAnimation().cancel();
        assertNull(view.getAnimation());
        assertEquals(1, view.getAlpha(), 0);
        assertEquals(1, view.getScaleX(), 0);
        assertEquals(3, EngineLog.count("NativeOnAnimationEnd"));
        for (long handle : new long[] {8, 10, 11})
            assertEquals(1, EngineLog.count("NativeOnAnimationEnd " + handle + " false"));
    }

    @Test
    public void attachedAnimationRunsOnTheWindowsDrawPasses() throws Exception {
        // Real draw traversals let the attached view's animation advance on the window's draw
        // passes while the main looper idles, with no manual run; the switch is static, so finally
        // turns it off for other tests.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            App app = Robolectric.buildActivity(App.class).setup().get();
            UIView parent = new UIView();
            ((ViewGroup) app.findViewById(android.R.id.content)).addView(parent);
            parent.addView(view);
            shadowOf(Looper.getMainLooper()).idle();
            add(AnimationSet.createPositionAnimation(false, 0, 20, 0, 20, view), 12);
            AnimationSet.setPosition2(view, 20, 20);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(new RectF(20, 20, 30, 30), bounds());
            assertEquals(1, EngineLog.count("NativeOnAnimationEnd 12 true"));
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void framesFollowTheCumulativeDelaysAndAreReplaced() {
        Bitmap[] frames = new Bitmap[3];
        for (int index = 0; index < 3; index++)
            frames[index] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        int[] delays = {100, 50, 200};
        // Delays add up: the frames start at 0, 100 and 150 and the duration is 100 + 50 + 200 =
        // 350, so time 120 shows frame 1 and time 200 shows frame 2.
        AnimationSet.setFrames(view, frames, delays);
        assertEquals(350, view.getAnimation().getDuration());
        run(0);
        run(120);
        assertSame(frames[1], ((BitmapDrawable) view.getForeground()).getBitmap());
        run(200);
        assertSame(frames[2], ((BitmapDrawable) view.getForeground()).getBitmap());
        // New frames replace the running frame animation instead of adding a second one; null
        // frames then remove it.
        AnimationSet.setFrames(view, frames, new int[] {10, 10, 10});
        assertEquals(1, run(200).getAnimations().size());
        AnimationSet.setFrames(view, null, null);
        assertEquals(0, run(300).getAnimations().size());
    }

    @Test
    public void textDrawsItsLayoutInsideThePaddingOrLetsTheEngineDraw() throws Exception {
        UIText text = (UIText) UIText.create(5);
        text.setBounds(0, 0, 200, 100);
        // With a 200 by 100 text and padding 10, the layout is clipped to 10, 10, 190, 90 and the
        // canvas moved by 10, 10 before the text is drawn, with no engine call.
        text.padding = 10;
        text.textLayout = new TextLayout("Text");
        final StringBuilder calls = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipRect(int left, int top, int right, int bottom) {
                calls.append(left + " " + top + " " + right + " " + bottom + ", ");
                return true;
            }

            @Override
            public void translate(float dx, float dy) {
                calls.append(dx + " " + dy);
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                calls.append(", " + text.subSequence(start, end));
            }
        };
        text.draw(canvas);
        assertEquals("10 10 190 90, 10.0 10.0, Text", calls.toString());
        assertEquals(0, EngineLog.count("NativeOnDraw"));

        // Clearing the cache makes the GraphicsImpl used by this draw entry 0; without a layout
        // the engine is asked to draw at the view's 200 by 100, and the canvas must be released
        // afterwards.
        GraphicsImpl.cache.clear();
        text.textLayout = null;
        text.draw(canvas);
        assertEquals(1, EngineLog.count("NativeOnDraw 5 GraphicsImpl 200 100"));
        assertNull(GraphicsImpl.cache.get(0).canvas);
    }

    @Test
    public void adViewCentresItsAdAndForwardsLifecycle() throws Exception {
        UIAdView adView = (UIAdView) UIAdView.create(7);
        UIAdView.create(8);
        View ad = new View(controller.get()) {
            @Override
            protected void onMeasure(int width, int height) {
                setMeasuredDimension(320, 50);
            }
        };
        adView.setAdView(new View(controller.get()));
        // Setting a second ad replaces the first, so one child remains.
        adView.setAdView(ad);
        assertEquals(1, adView.getChildCount());
        adView.setBounds(0, 0, 1080, 200);
        // The 320 by 50 ad is centred: (1080 - 320) / 2 = 380 and (200 - 50) / 2 = 75.
        assertEquals(380, ad.getLeft());
        assertEquals(75, ad.getTop());

        controller.pause().stop().start();
        Configuration rotated = new Configuration(controller.get().getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(rotated);
        // Detaching removes the ad and stops forwarding for 7: only the first stop, the start and
        // the rotation reach it, not its destroy, while 8, never detached, gets its destroy.
        adView.detachNative();
        assertEquals(0, adView.getChildCount());
        controller.resume().pause().stop().destroy();
        for (String name : new String[] {"Stop", "Start", "Rotate"})
            assertEquals(name, 1, EngineLog.count("NativeOnApp" + name + " 7"));
        assertEquals(0, EngineLog.count("NativeOnAppDestroy 7"));
        assertEquals(1, EngineLog.count("NativeOnAppDestroy 8"));
    }
}
