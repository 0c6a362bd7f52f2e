/*
 * Runs a view's property animations (alpha, background colour, border colour, bounds, position,
 * rotation, scale and frame sequences) together in one set attached to that view. Native-side
 * callers build an animation with a create method, which can start from the value an animation of
 * the same kind is showing right now. They configure and attach it with the static addAnimation,
 * and later detach it with a remove method, which puts back the value stored while it ran and
 * returns its native handle. The setter methods ending in 2, plus setScale, let callers change a
 * property during an animation: the new value is stored in the set and applied when that animation
 * is removed. activeFlags is the shared state, recording which kinds are running and which cached
 * willChange answers must be recomputed.
 */
package com.e1c.mobile.anim;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.e1c.mobile.AlphaTransformAnimation;
import com.e1c.mobile.App;
import com.e1c.mobile.BackgroundColorAnimation;
import com.e1c.mobile.BorderColorAnimation;
import com.e1c.mobile.BoundsAnimation;
import com.e1c.mobile.ExtendedAnimation;
import com.e1c.mobile.FrameAnimation;
import com.e1c.mobile.IView;
import com.e1c.mobile.PositionAnimation;
import com.e1c.mobile.RotateTransformAnimation;
import com.e1c.mobile.ScaleTransformAnimation;
import com.e1c.mobile.UIView;

import java.util.Iterator;
import java.util.List;

import interpolator.CustomInterpolator;

/**
 * Each child animation reports itself through getChangeFlags, and the set listens to all of its
 * children so a child that ends on its own is removed and finished.
 */
public class AnimationSet extends android.view.animation.AnimationSet implements Animation.AnimationListener {
    /**
     * Shared interpolator instances, chosen by code in the static addAnimation; sharing works
     * because the set is built without a shared interpolator.
     */
    public static final LinearInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    public static final DecelerateInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    public static final CustomInterpolator CUSTOM_INTERPOLATOR = new CustomInterpolator();
    /**
     * Scratch objects filled by getBounds and getPosition in the create methods; their contents
     * are copied into locals at once, so nothing depends on them after the call returns.
     */
    public static final RectF RECT_SCRATCH = new RectF();
    public static final PointF POINT_SCRATCH = new PointF();

    // Bits 0x1-0x40: running alpha, background, border, bounds, position, rotate and scale animations.
    // 0x80, 0x200 and 0x100 mark the cached results in 0x400, 0x1000 and 0x800 as stale.
    public int activeFlags;
    /**
     * Position, bounds and the saved* fields hold the value each property should take once its
     * animation is removed, and they are written by addAnimation or the setter methods.
     */
    public float positionX;
    public float positionY;
    public float boundsLeft;
    public float boundsTop;
    public float boundsRight;
    public float boundsBottom;
    /**
     * savedAlpha, savedRotation and savedScaleX/Y are captured from the view in addAnimation
     * before the view is reset to its identity value.
     */
    public float savedAlpha;
    public int savedBackgroundColor;
    public int savedBorderColor;
    public float savedRotation;
    public float savedScaleX;
    public float savedScaleY;
    /**
     * The view this set drives, always cast to View for the platform calls.
     */
    public final IView target;
    /**
     * Only the frame animation made by setFrames is stored here, so that a later setFrames call
     * with null bitmaps can find it and remove it.
     */
    public FrameAnimation frameAnimation;

    public AnimationSet(IView target) {
        // false means the set does not share its interpolator, so each child keeps the one chosen
        // for it in the static addAnimation.
        super(false);
        this.target = target;
    }

    /**
     * Configures one child animation and adds it to the view's set, reusing the set already
     * attached to the view or creating one. Interpolator codes: 0 linear, 1 accelerate, 2
     * decelerate, 3 accelerate-decelerate, and any other value the custom one.
     */
    public static void addAnimation(IView view, Animation animation, long duration,
            long startOffset, int repeatCount, boolean reverseRepeatMode, int interpolator, long nativeHandle) {
        View target = (View) view;
        Animation currentAnimation = target.getAnimation();
        AnimationSet animationSet = currentAnimation instanceof AnimationSet
                ? (AnimationSet) currentAnimation : null;
        ExtendedAnimation extendedAnimation = (ExtendedAnimation) animation;
        extendedAnimation.setNativeHandle(nativeHandle);
        animation.setDuration(duration);
        animation.setStartOffset(startOffset);
        // Any negative count means repeat forever; 0 plays once.
        animation.setRepeatCount(repeatCount < 0 ? Animation.INFINITE : repeatCount);
        animation.setRepeatMode(reverseRepeatMode ? Animation.REVERSE : Animation.RESTART);
        switch (interpolator) {
            case 0:
                animation.setInterpolator(LINEAR_INTERPOLATOR);
                break;
            case 1:
                animation.setInterpolator(ACCELERATE_INTERPOLATOR);
                break;
            case 2:
                animation.setInterpolator(DECELERATE_INTERPOLATOR);
                break;
            case 3:
                animation.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);
                break;
            default:
                animation.setInterpolator(CUSTOM_INTERPOLATOR);
                break;
        }
        // A new set is not attached here; the instance addAnimation attaches it to the view when
        // the first child is added.
        if (animationSet == null) {
            animationSet = new AnimationSet(view);
        }
        // The listener must be this set so onAnimationEnd can remove the child; removeAnimation
        // later clears it again.
        animation.setAnimationListener(animationSet);
        animationSet.addAnimation(animation);
    }

    /**
     * Detaches a running alpha animation without finishing it and restores the alpha stored in
     * savedAlpha. It returns the child's native handle, or 0 when the view has no set or no alpha
     * animation.
     */
    public static long removeAlphaAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            AlphaTransformAnimation animation = (AlphaTransformAnimation) animationSet.findAnimation(1,
                    AlphaTransformAnimation.class);
            if (animation != null) {
                // removeAnimation clears the listener and the 0x1 bit first, so no end callback
                // fires and later setAlpha2 calls apply directly.
                animationSet.removeAnimation(animation);
                ((View) animationSet.target).setAlpha(animationSet.savedAlpha);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same pattern for bit 0x2: the colour restored is savedBackgroundColor, which
     * setBackgroundColor2 may have updated while the animation ran.
     */
    public static long removeBackgroundColorAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(2,
                    BackgroundColorAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                animationSet.target.setBackgroundColor(animationSet.savedBackgroundColor);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same pattern for bit 0x4, restoring savedBorderColor.
     */
    public static long removeBorderColorAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(4,
                    BorderColorAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                animationSet.target.setBorderColor(animationSet.savedBorderColor);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same pattern for bit 0x8, restoring the four saved bounds edges.
     */
    public static long removeBoundsAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(8,
                    BoundsAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                // The bounds fields are written only by setBounds2, not by addAnimation.
                animationSet.target.setBounds(animationSet.boundsLeft,
                        animationSet.boundsTop, animationSet.boundsRight,
                        animationSet.boundsBottom);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    @Override
    public final void cancel() {
        // With no kind bit and no stale-matrix bit set, the loop is skipped and the view's
        // animation is cleared directly.
        if ((activeFlags & 0xff) != 0) {
            List<Animation> animations = getAnimations();
            // The walk runs from last to first because removeAnimation deletes from this same
            // list, so lower indices stay valid.
            for (int index = animations.size() - 1; index >= 0; index--) {
                Animation animation = animations.get(index);
                if (animation != null) {
                    removeAnimation(animation);
                    ((ExtendedAnimation) animation).endAnimation(this, false);
                }
            }
            // The view's animation is cleared only if the list is empty after every child has been
            // ended.
            if (animations.size() != 0) {
                return;
            }
        }
        ((View) target).clearAnimation();
    }

    /**
     * Same pattern for bit 0x10, restoring positionX and positionY, which only setPosition2
     * writes.
     */
    public static long removePositionAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(0x10,
                    PositionAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                animationSet.target.setPosition(animationSet.positionX,
                        animationSet.positionY);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same pattern for bit 0x20, restoring the rotation captured when the animation was added or
     * set later by setRotation2.
     */
    public static long removeRotateAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            RotateTransformAnimation animation = (RotateTransformAnimation) animationSet
                    .findAnimation(0x20, RotateTransformAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                ((View) animationSet.target).setRotation(animationSet.savedRotation);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    /**
     * Same pattern for bit 0x40; both axes are restored together because both are saved together.
     */
    public static long removeScaleAnimation(IView target) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null) {
            ScaleTransformAnimation animation = (ScaleTransformAnimation) animationSet
                    .findAnimation(0x40, ScaleTransformAnimation.class);
            if (animation != null) {
                animationSet.removeAnimation(animation);
                View view = (View) animationSet.target;
                view.setScaleX(animationSet.savedScaleX);
                view.setScaleY(animationSet.savedScaleY);
                return animation.nativeHandle;
            }
        }
        return 0;
    }

    @Override
    public final void addAnimation(Animation animation) {
        if (animation == null) {
            return;
        }
        ExtendedAnimation extendedAnimation = (ExtendedAnimation) animation;
        int changeFlags = extendedAnimation.getChangeFlags();
        Class type = animation.getClass();
        // An animation of the same kind replaces the running one
        if ((activeFlags & changeFlags) != 0) {
            Iterator<Animation> iterator = getAnimations().iterator();
            while (iterator.hasNext()) {
                Animation runningAnimation = iterator.next();
                if (type.equals(runningAnimation.getClass())) {
                    removeAnimation(runningAnimation);
                    ((ExtendedAnimation) runningAnimation).endAnimation(this, false);
                    break;
                }
            }
        }
        // Keep the view's own value aside while the animation drives it
        if ((changeFlags & 1) != 0) {
            View target = (View) this.target;
            float alpha = target.getAlpha();
            savedAlpha = alpha;
            if (alpha != 1f) {
                target.setAlpha(1f);
            }
        } else if ((changeFlags & 0x20) != 0) {
            View target = (View) this.target;
            float rotation = target.getRotation();
            savedRotation = rotation;
            if (rotation != 0f) {
                target.setRotation(0f);
            }
        } else if ((changeFlags & 0x40) != 0) {
            View target = (View) this.target;
            float scaleX = target.getScaleX();
            float scaleY = target.getScaleY();
            savedScaleX = scaleX;
            savedScaleY = scaleY;
            if (scaleX != 1f || scaleY != 1f) {
                target.setScaleX(1f);
                target.setScaleY(1f);
            }
        }
        activeFlags |= changeFlags;
        super.addAnimation(animation);
        // 0x400 clear means the cached answer is false or already stale; a child that changes the
        // matrix makes it wrong, so 0x80 marks it for recount. A cached true needs no change when
        // a child is added.
        if ((activeFlags & 0x400) == 0
                && animation.willChangeTransformationMatrix()) {
            activeFlags |= 0x80;
        }
        // Same rule for the bounds cache: 0x1000 holds the answer and 0x200 marks it stale.
        if ((activeFlags & 0x1000) == 0
                && animation.willChangeBounds()) {
            activeFlags |= 0x200;
        }
        // Same rule for the appearance cache: 0x800 holds the answer and 0x100 marks it stale.
        if ((activeFlags & 0x800) == 0
                && extendedAnimation.willChangeAppearance()) {
            activeFlags |= 0x100;
        }
        // Attaches the set to the view on first use, or again if the view's animation was
        // replaced.
        if (target.getAnimation() != this) {
            target.setAnimation(this);
        }
        animation.start();
    }

    /**
     * Removes a child without ending it. The end call is left to the caller: cancel and
     * onAnimationEnd make it, and the static remove methods do not.
     */
    public final void removeAnimation(Animation animation) {
        if (animation != null) {
            // Clearing the listener first stops the platform from reporting an end for a child
            // that is no longer in the set.
            animation.setAnimationListener(null);
            getAnimations().remove(animation);
            int changeFlags = ((ExtendedAnimation) animation).getChangeFlags();
            // This clears all of the child's kind bits even if another running child reports the
            // same bit.
            activeFlags &= ~changeFlags;
            // The reverse of addAnimation: a cached true may rely on the child being removed, so
            // it is marked stale. For example, with one bounds child and one alpha child, removing
            // the bounds child sets 0x200, and the next willChangeBounds rescans and returns
            // false.
            if ((activeFlags & 0x400) == 0x400
                    && animation.willChangeTransformationMatrix()) {
                activeFlags |= 0x80;
            }
            if ((activeFlags & 0x1000) == 0x1000
                    && animation.willChangeBounds()) {
                activeFlags |= 0x200;
            }
            if ((activeFlags & 0x800) == 0x800
                    && ((ExtendedAnimation) animation).willChangeAppearance()) {
                activeFlags |= 0x100;
            }
        }
    }

    /**
     * The bitmask check only skips the scan when no child of that kind runs; it returns the first
     * child whose class exactly equals type, so subclasses do not match.
     */
    public final Animation findAnimation(int bitmask, Class type) {
        if ((bitmask & activeFlags) != 0) {
            for (Animation animation : getAnimations()) {
                if (type.equals(animation.getClass())) {
                    return animation;
                }
            }
        }
        return null;
    }

    @Override
    public final boolean getFillAfter() {
        // Fill-after holds while any kind bit, or the 0x80 stale bit inside the 0xff mask, is set.
        // This keeps the last transformation in place between children.
        return (activeFlags & 0xff) != 0;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Removal comes before endAnimation so the child sees the set without itself and with its
        // flags cleared.
        removeAnimation(animation);
        ((ExtendedAnimation) animation).endAnimation(this, true);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final boolean willChangeBounds() {
        // Recomputes the answer only when it is stale. It clears both the stale bit and the cached
        // bit, then sets the cached bit if any remaining child changes bounds; an empty list
        // yields false.
        if ((activeFlags & 0x200) != 0) {
            activeFlags &= ~0x1200;
            List<Animation> animations = getAnimations();
            int animationCount = animations.size();
            for (int animationIndex = 0; animationIndex < animationCount; animationIndex++) {
                Animation animation = animations.get(animationIndex);
                if (animation.willChangeBounds()) {
                    activeFlags |= 0x1000;
                    break;
                }
            }
        }
        return (activeFlags & 0x1000) == 0x1000;
    }

    @Override
    public final boolean willChangeTransformationMatrix() {
        // Same recount as willChangeBounds, using stale bit 0x80 and cached bit 0x400 for the
        // transformation matrix.
        if ((activeFlags & 0x80) != 0) {
            activeFlags &= ~0x480;
            List<Animation> animations = getAnimations();
            int animationCount = animations.size();
            for (int animationIndex = 0; animationIndex < animationCount; animationIndex++) {
                Animation animation = animations.get(animationIndex);
                if (animation.willChangeTransformationMatrix()) {
                    activeFlags |= 0x400;
                    break;
                }
            }
        }
        return (activeFlags & 0x400) == 0x400;
    }

    /**
     * With useCurrent the start value is the currentAlpha of a running alpha child, so a
     * replacement continues from what is on screen; with no such child it is the view's alpha.
     * Without useCurrent, fromAlpha is used.
     */
    public static Animation createAlphaAnimation(boolean useCurrent,
            float fromAlpha, float toAlpha, View target) {
        float alpha = fromAlpha;
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null) {
                AlphaTransformAnimation animation = (AlphaTransformAnimation) animationSet
                        .findAnimation(1, AlphaTransformAnimation.class);
                if (animation != null) {
                    alpha = animation.currentAlpha;
                } else {
                    alpha = target.getAlpha();
                }
            } else {
                alpha = target.getAlpha();
            }
        }
        AlphaTransformAnimation animation = new AlphaTransformAnimation();
        animation.fromAlpha = alpha;
        animation.currentAlpha = alpha;
        animation.toAlpha = toAlpha;
        // Fill-before is off, so the start value is not applied to the view during any start
        // offset.
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Same choice of start colour as createAlphaAnimation, reading the running child's color field
     * or the view's background colour.
     */
    public static Animation createBackgroundColorAnimation(
            boolean useCurrent, int fromColor, int toColor, IView target) {
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null) {
                BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet
                        .findAnimation(2, BackgroundColorAnimation.class);
                if (animation != null) {
                    fromColor = animation.color;
                } else {
                    fromColor = target.getBackgroundColor();
                }
            } else {
                fromColor = target.getBackgroundColor();
            }
        }
        return new BackgroundColorAnimation(fromColor, toColor, target);
    }

    /**
     * Same choice of start colour for the border.
     */
    public static Animation createBorderColorAnimation(boolean useCurrent,
            int fromColor, int toColor, IView target) {
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null) {
                BorderColorAnimation animation = (BorderColorAnimation) animationSet
                        .findAnimation(4, BorderColorAnimation.class);
                if (animation != null) {
                    fromColor = animation.color;
                } else {
                    fromColor = target.getBorderColor();
                }
            } else {
                fromColor = target.getBorderColor();
            }
        }
        return new BorderColorAnimation(fromColor, toColor, target);
    }

    /**
     * Start edges come from the running bounds child's current edges, from the view's bounds, or
     * from the from* arguments when useCurrent is false.
     */
    public static Animation createBoundsAnimation(boolean useCurrent, float fromLeft,
            float fromTop, float fromRight, float fromBottom, float toLeft, float toTop, float toRight,
            float toBottom, IView target) {
        float startLeft = fromLeft;
        float startTop = fromTop;
        float startRight = fromRight;
        float startBottom = fromBottom;
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            RectF bounds = RECT_SCRATCH;
            if (animationSet != null) {
                BoundsAnimation animation = (BoundsAnimation) animationSet
                        .findAnimation(8, BoundsAnimation.class);
                if (animation != null) {
                    startLeft = animation.left;
                    startTop = animation.top;
                    startRight = animation.right;
                    startBottom = animation.bottom;
                } else {
                    target.getBounds(bounds);
                    startLeft = bounds.left;
                    startTop = bounds.top;
                    startRight = bounds.right;
                    startBottom = bounds.bottom;
                }
            } else {
                target.getBounds(bounds);
                startLeft = bounds.left;
                startTop = bounds.top;
                startRight = bounds.right;
                startBottom = bounds.bottom;
            }
        }
        // The current edges begin equal to the start edges, so a later createBoundsAnimation with
        // useCurrent reads sensible values even before the first frame.
        BoundsAnimation animation = new BoundsAnimation();
        animation.startLeft = startLeft;
        animation.left = startLeft;
        animation.startTop = startTop;
        animation.top = startTop;
        animation.startRight = startRight;
        animation.right = startRight;
        animation.startBottom = startBottom;
        animation.bottom = startBottom;
        animation.endLeft = toLeft;
        animation.endTop = toTop;
        animation.endRight = toRight;
        animation.endBottom = toBottom;
        animation.view = target;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Note the argument order: both x values come before both y values. The start point is picked
     * as in the other create methods.
     */
    public static Animation createPositionAnimation(boolean useCurrent, float fromX, float toX, float fromY,
            float toY, IView target) {
        float x = fromX;
        float y = fromY;
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            PointF position = POINT_SCRATCH;
            if (animationSet != null) {
                PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(0x10,
                        PositionAnimation.class);
                if (animation != null) {
                    x = animation.x;
                    y = animation.y;
                } else {
                    target.getPosition(position);
                    x = position.x;
                    y = position.y;
                }
            } else {
                target.getPosition(position);
                x = position.x;
                y = position.y;
            }
        }
        PositionAnimation animation = new PositionAnimation();
        animation.startX = x;
        animation.x = x;
        animation.startY = y;
        animation.y = y;
        animation.endX = toX;
        animation.endY = toY;
        animation.view = target;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * The start angle is the running child's currentRotation, the view's rotation, or fromRotation
     * when useCurrent is false.
     */
    public static Animation createRotateAnimation(boolean useCurrent,
            float fromRotation, float toRotation, View target) {
        float startRotation = fromRotation;
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null) {
                RotateTransformAnimation animation = (RotateTransformAnimation) animationSet
                        .findAnimation(0x20, RotateTransformAnimation.class);
                if (animation != null) {
                    startRotation = animation.currentRotation;
                } else {
                    startRotation = target.getRotation();
                }
            } else {
                startRotation = target.getRotation();
            }
        }
        RotateTransformAnimation animation = new RotateTransformAnimation();
        // factor is always initialised to 1 here.
        animation.factor = 1f;
        animation.view = (IView) target;
        animation.currentRotation = startRotation;
        animation.startRotation = startRotation;
        animation.endRotation = toRotation;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * Both axes take their start from the same source: the running child's current scale, the
     * view's scale, or the from arguments.
     */
    public static Animation createScaleAnimation(boolean useCurrent,
            float fromX, float toX, float fromY, float toY, View target) {
        float startX = fromX;
        float startY = fromY;
        if (useCurrent) {
            AnimationSet animationSet = (AnimationSet) target.getAnimation();
            if (animationSet != null) {
                ScaleTransformAnimation animation = (ScaleTransformAnimation) animationSet
                        .findAnimation(0x40, ScaleTransformAnimation.class);
                if (animation != null) {
                    startX = animation.currentX;
                    startY = animation.currentY;
                } else {
                    startX = target.getScaleX();
                    startY = target.getScaleY();
                }
            } else {
                startX = target.getScaleX();
                startY = target.getScaleY();
            }
        }
        ScaleTransformAnimation animation = new ScaleTransformAnimation();
        animation.factor = 1f;
        animation.view = (IView) target;
        animation.currentX = startX;
        animation.startX = startX;
        animation.endX = toX;
        animation.currentY = startY;
        animation.startY = startY;
        animation.endY = toY;
        animation.setFillBefore(false);
        return animation;
    }

    /**
     * While an alpha animation runs, the value is only stored for restoration, because
     * addAnimation reset the view to 1 and the child controls what shows.
     */
    public static void setAlpha2(View target, float alpha) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 1) != 0) {
            animationSet.savedAlpha = alpha;
        } else {
            // On API 24-25 the parent gets a hardware layer when one of its children reaches past the screen edges
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                    && alpha < 1f) {
                // The parent is cast to ViewGroup, and only a parent with no layer is changed.
                ViewGroup parent = (ViewGroup) target.getParent();
                if (parent != null && parent.getLayerType() == View.LAYER_TYPE_NONE) {
                    int childCount = parent.getChildCount();
                    int[] position = new int[2];
                    Point displaySize = new Point();
                    Activity activity = App.sActivity;
                    // Without an activity the display size stays 0 by 0, so the width test is true
                    // for the first child checked and the layer is always set.
                    if (activity != null) {
                        activity.getWindowManager().getDefaultDisplay().getRealSize(displaySize);
                    }
                    int displayWidth = displaySize.x;
                    // Children are checked from last to first, and the first one whose left edge
                    // is off screen or whose right edge reaches the display width sets a hardware
                    // layer on the parent.
                    for (int index = childCount - 1; index >= 0; index--) {
                        View child = parent.getChildAt(index);
                        child.getLocationOnScreen(position);
                        int offset = position[0];
                        if (offset < 0 || offset + child.getWidth() >= displayWidth) {
                            parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            break;
                        }
                    }
                }
            }
            target.setAlpha(alpha);
        }
    }

    /**
     * During a background animation the new colour becomes the colour to restore. If the child has
     * no start offset, the view is given the child's current colour again so it keeps showing the
     * animated value.
     */
    public static void setBackgroundColor2(View target, int color) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 2) != 0) {
            BackgroundColorAnimation animation = (BackgroundColorAnimation) animationSet.findAnimation(2,
                    BackgroundColorAnimation.class);
            if (animation.getStartOffset() == 0) {
                target.setBackgroundColor(animation.color);
            }
            animationSet.savedBackgroundColor = color;
        } else {
            target.setBackgroundColor(color);
        }
    }

    /**
     * Same handling as setBackgroundColor2, for the border colour and bit 0x4.
     */
    public static void setBorderColor2(View target, int color) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 4) != 0) {
            BorderColorAnimation animation = (BorderColorAnimation) animationSet.findAnimation(4,
                    BorderColorAnimation.class);
            if (animation.getStartOffset() == 0) {
                ((IView) target).setBorderColor(animation.color);
            }
            animationSet.savedBorderColor = color;
        } else {
            ((IView) target).setBorderColor(color);
        }
    }

    /**
     * Same handling for bounds: the four edges are stored for restoration, and with no start
     * offset the child's current edges are put back on the view.
     */
    public static void setBounds2(View target, float left, float top,
            float right, float bottom) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 8) != 0) {
            BoundsAnimation animation = (BoundsAnimation) animationSet.findAnimation(8,
                    BoundsAnimation.class);
            if (animation.getStartOffset() == 0) {
                ((IView) target).setBounds(animation.left, animation.top,
                        animation.right, animation.bottom);
            }
            animationSet.boundsLeft = left;
            animationSet.boundsTop = top;
            animationSet.boundsRight = right;
            animationSet.boundsBottom = bottom;
        } else {
            ((IView) target).setBounds(left, top, right, bottom);
        }
    }

    /**
     * Makes sure the view has a running set, then either installs a looping frame animation or,
     * when bitmaps is null, removes the stored one. A set that has ended is restarted so a new
     * child added to it plays.
     */
    public static void setFrames(UIView target, Bitmap[] bitmaps, int[] delays) {
        Animation currentAnimation = target.getAnimation();
        AnimationSet animationSet;
        if (currentAnimation instanceof AnimationSet) {
            animationSet = (AnimationSet) currentAnimation;
            if (animationSet.hasEnded()) {
                animationSet.start();
            }
        } else {
            animationSet = new AnimationSet(target);
            target.setAnimation(animationSet);
            animationSet.start();
        }
        if (bitmaps != null) {
            FrameAnimation animation = new FrameAnimation();
            animation.view = target;
            animation.frames = bitmaps;
            animation.durations = delays;
            animation.setFillAfter(false);
            animation.setStartOffset(0);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            animation.setInterpolator(LINEAR_INTERPOLATOR);
            // Turn the per-frame delays into cumulative end times
            int delay = 0;
            // The caller's delays array is rewritten in place: {100, 50, 200} becomes {100, 150,
            // 350}, and the duration becomes 350, the total. An empty array gives a duration of 0.
            for (int index = 0, count = delays.length; index < count; index++) {
                delay += delays[index];
                delays[index] = delay;
            }
            animation.setDuration(delay);
            animation.start();
            // The stored reference is set before addAnimation, which may end an older frame
            // animation of the same class.
            animationSet.frameAnimation = animation;
            animationSet.addAnimation(animation);
        } else {
            // With null bitmaps, delays is not read. The frame child is removed without an end
            // call, and the field is cleared so a second null call does nothing.
            FrameAnimation frameAnimation = animationSet.frameAnimation;
            if (frameAnimation != null) {
                animationSet.removeAnimation(frameAnimation);
                animationSet.frameAnimation = null;
            }
        }
    }

    /**
     * Same handling as setBounds2, for position and bit 0x10.
     */
    public static void setPosition2(View target, float positionX, float positionY) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 0x10) != 0) {
            PositionAnimation animation = (PositionAnimation) animationSet.findAnimation(0x10,
                    PositionAnimation.class);
            if (animation.getStartOffset() == 0) {
                ((IView) target).setPosition(animation.x, animation.y);
            }
            animationSet.positionX = positionX;
            animationSet.positionY = positionY;
        } else {
            ((IView) target).setPosition(positionX, positionY);
        }
    }

    /**
     * During a rotate animation the angle is only stored, because the child drives rotation from
     * the zero base set in addAnimation.
     */
    public static void setRotation2(View target, float rotation) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 0x20) != 0) {
            animationSet.savedRotation = rotation;
        } else {
            target.setRotation(rotation);
        }
    }

    /**
     * During a scale animation both axes are only stored and are applied later by
     * removeScaleAnimation.
     */
    public static void setScale(View target, float scaleX, float scaleY) {
        AnimationSet animationSet = (AnimationSet) target.getAnimation();
        if (animationSet != null && (animationSet.activeFlags & 0x40) != 0) {
            animationSet.savedScaleX = scaleX;
            animationSet.savedScaleY = scaleY;
        } else {
            target.setScaleX(scaleX);
            target.setScaleY(scaleY);
        }
    }
}
