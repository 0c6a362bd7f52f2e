/*
 * Switches an AnimatedView panel between its two states on each button click, based on the panel's
 * expanded flag. Each click swaps the button icon and starts it as an animated vector. It then
 * refills one of the panel's reusable animation sets with a horizontal slide, a vertical slide and
 * a handle fade-slide, all with the same duration, and starts the set on contentView. Finally it
 * flips the flag and cross-fades expandedView and collapsedView. Sizes and positions are read from
 * the views at click time.
 */
package com.e1c.mobile;

import android.animation.TimeInterpolator;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

public final class PanelToggleListener implements View.OnClickListener {
  public final AnimatedView panel;
  public final ImageButton button;

  public PanelToggleListener(AnimatedView panel, ImageButton button) {
    this.panel = panel;
    this.button = button;
  }

  @Override
  public final void onClick(View v) {
    final Drawable open = panel.openIcon;
    final Drawable close = panel.closedIcon;

    final View collapsedView = panel.collapsedView;
    final View expandedView  = panel.expandedView;

    final TimeInterpolator showInterpolator = panel.showInterpolator;
    final Interpolator hideInterpolator = panel.hideInterpolator;

    final Interpolator mainInterpolator = panel.mainInterpolator;
    final Interpolator secondaryInterpolator = panel.secondaryInterpolator;

    final View handle = panel.handle;
    final View contentView = panel.contentView;

    // When the flag is true, the panel animates from collapsedSize to the current content size and
    // the flag becomes false. The else branch animates from expandedSize and sets the flag back to
    // true.
    if (panel.expanded) {
      button.setImageDrawable(open);
      ((AnimatedVectorDrawable) open).start();

      AnimationSet expandSet = panel.expandAnimations;

      int startWidth  = panel.collapsedSize.width;
      int width       = contentView.getWidth();
      int startHeight = panel.collapsedSize.height;
      int height      = contentView.getHeight();

      Animation horizontalExpandAnimation = new HorizontalSlideAnimation(panel, startWidth,
          width, contentView.getX(), contentView.getWidth() + contentView.getX(), 1);
      Animation verticalExpandAnimation   = new ViewSlideAnimation(panel, startHeight,
          height, contentView.getY() + contentView.getHeight(), 1);
      // The handle target is one content width minus its own width away, mirrored in RTL. For
      // example, handle x 0, content width 300 and handle width 40 give 260, or -260 in RTL.
      Animation fadeAnimation             = new FadeSlideAnimation(panel, handle.getX(),
          panel.isRtl() ?
              handle.getX() - width + handle.getWidth() :
              handle.getX() + width - handle.getWidth(), width, 0);

      horizontalExpandAnimation.setInterpolator(mainInterpolator);
      verticalExpandAnimation.setInterpolator(secondaryInterpolator);
      fadeAnimation.setInterpolator(mainInterpolator);

      horizontalExpandAnimation.setDuration(panel.animationDuration());
      verticalExpandAnimation.setDuration(panel.animationDuration());
      fadeAnimation.setDuration(panel.animationDuration());

      // The set belongs to the panel and is reused, so it is cleared first to keep animations from
      // earlier clicks from piling up.
      expandSet.getAnimations().clear();
      expandSet.addAnimation(horizontalExpandAnimation);
      expandSet.addAnimation(verticalExpandAnimation);
      expandSet.addAnimation(fadeAnimation);

      contentView.startAnimation(expandSet);
      panel.expanded = false;

      // The incoming view fades in over 100 ms, faster than the outgoing view's 150 ms fade.
      expandedView.animate()
          .alpha(1f)
          .withLayer()
          .setInterpolator(showInterpolator)
          .setDuration(100)
          .start();

      collapsedView.animate()
          .alpha(0f)
          .withLayer()
          .setInterpolator(hideInterpolator)
          .setDuration(150)
          .start();
    } else {
      button.setImageDrawable(close);
      ((AnimatedVectorDrawable) close).start();

      AnimationSet collapseSet = panel.collapseAnimations;

      int startWidth = panel.expandedSize.width;
      int startHeight = panel.expandedSize.height;
      int width = contentView.getWidth();
      int height = contentView.getHeight();

      Animation horizontalCollapseAnimation = new HorizontalSlideAnimation(panel, startWidth,
          width, contentView.getX(), contentView.getWidth() + contentView.getX(), 0);
      Animation verticalCollapseAnimation   = new ViewSlideAnimation(panel, startHeight, height,
          contentView.getY(), 0);
      // Uses startWidth instead of the current width. From handle x 260 with startWidth 300 and
      // handle width 40, the target is 0, or 520 in RTL.
      Animation fadeAnimation               = new FadeSlideAnimation(panel, handle.getX(),
          panel.isRtl() ?
              handle.getX() + startWidth - handle.getWidth() :
              handle.getX() - startWidth + handle.getWidth(), width, 1);

      // The interpolators swap roles here: secondary drives the horizontal slide and main drives
      // the vertical one.
      horizontalCollapseAnimation.setInterpolator(secondaryInterpolator);
      verticalCollapseAnimation.setInterpolator(mainInterpolator);
      fadeAnimation.setInterpolator(mainInterpolator);

      horizontalCollapseAnimation.setDuration(panel.animationDuration());
      verticalCollapseAnimation.setDuration(panel.animationDuration());
      fadeAnimation.setDuration(panel.animationDuration());

      collapseSet.getAnimations().clear();
      collapseSet.addAnimation(horizontalCollapseAnimation);
      collapseSet.addAnimation(verticalCollapseAnimation);
      collapseSet.addAnimation(fadeAnimation);

      contentView.startAnimation(collapseSet);
      panel.expanded = true;

      expandedView.animate()
          .alpha(0f)
          .withLayer()
          .setInterpolator(hideInterpolator)
          .setDuration(250)
          .start();

      // collapsedView jumps straight to full opacity while expandedView fades out over 250 ms.
      collapsedView.setAlpha(1f);
    }
  }
}
