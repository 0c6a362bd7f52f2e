package com.e1c.mobile;

import android.animation.TimeInterpolator;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

/**
 * The sliding panel: a content view (also the slide view) holding the collapsed view and the menu
 * list (the expanded view), and the toggle button (the handle) that slides and fades it between
 * the two sizes. When an expand or collapse set ends, DeferredTask kind 7 is posted.
 */
public class AnimatedView extends FrameLayout implements Animation.AnimationListener {
  public final PanelSize expandedSize = new PanelSize();
  public final PanelSize collapsedSize = new PanelSize();
  public final Drawable openIcon = new AnimatedVectorDrawable();
  public final Drawable closedIcon = new AnimatedVectorDrawable();
  public final TimeInterpolator showInterpolator = new DecelerateInterpolator();
  public final Interpolator hideInterpolator = new AccelerateInterpolator();
  public final Interpolator mainInterpolator = new AccelerateDecelerateInterpolator();
  public final Interpolator secondaryInterpolator = new DecelerateInterpolator();
  public final AnimationSet expandAnimations = new AnimationSet(false);
  public final AnimationSet collapseAnimations = new AnimationSet(false);
  public final View contentView, slideView, collapsedView, expandedView, handle;
  public final MenuItemRenderer itemRenderer;
  /** True while the next click runs the expand set. */
  public boolean expanded = true;
  /** The content keeps its bottom edge while it slides. */
  public boolean bottomAnchored;

  public AnimatedView() {
    super(App.sActivity);
    itemRenderer = new MenuItemRenderer(App.sActivity);
    FrameLayout content = new FrameLayout(App.sActivity);
    contentView = slideView = content;
    collapsedView = new View(App.sActivity);
    ListView list = new ListView(App.sActivity);
    list.setAdapter(new MenuItemAdapter(this, App.sActivity));
    list.setAlpha(0f);
    expandedView = list;
    content.addView(collapsedView);
    content.addView(expandedView);
    // Placed from the top left: the slide animations alone move it.
    addView(content, new LayoutParams(0, 0, Gravity.LEFT | Gravity.TOP));
    ImageButton button = new ImageButton(App.sActivity);
    button.setImageDrawable(closedIcon);
    button.setOnClickListener(new PanelToggleListener(this, button));
    handle = button;
    addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
        Gravity.LEFT | Gravity.TOP));
    expandAnimations.setAnimationListener(this);
    collapseAnimations.setAnimationListener(this);
  }

  /** Gives the view this size at once and keeps it in its layout parameters. */
  public static void setViewSize(View view, int width, int height) {
    ViewGroup.LayoutParams params = view.getLayoutParams();
    params.width = width;
    params.height = height;
    view.setLayoutParams(params);
    view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
  }

  public boolean isRtl() {
    return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
  }

  public long animationDuration() {
    return getResources().getInteger(android.R.integer.config_mediumAnimTime);
  }

  /** Keeps the handle on the slide view's top edge. */
  public void updatePosition() {
    handle.setY(slideView.getY());
  }

  public void stopAnimation() {
    contentView.clearAnimation();
  }

  /**
   * Gives the slide view the size that the last set slides it to: collapsedSize after an expand,
   * expandedSize after a collapse and at first.
   */
  public void refreshLayout() {
    PanelSize size = expanded ? expandedSize : collapsedSize;
    setViewSize(slideView, size.width, size.height);
    updatePosition();
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    post(new DeferredTask(7, this));
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }
}
