/*
 * Checks AnimatedView hosted in an App activity with its sizes set directly. Each handle click
 * moves the content between 300 by 400 and 60 by 80, starting at the larger, through animation
 * sets that swap the handle's icon and move it. When bottomAnchored is set, the bottom edge stays
 * put. A surface change during a slide snaps the view to the slide's end size. The list in
 * expandedView shows menu items with two view types. Time moves only through idle, which advances
 * the main looper so the animations finish.
 */
package com.e1c.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {
  AnimatedView panel;
  View content;

  @Before
  public void setUp() {
    // The -1 values are MATCH_PARENT, so the panel fills the activity's content area.
    Robolectric.buildActivity(App.class).setup().get().addContentView(panel = new AnimatedView(),
        new ViewGroup.LayoutParams(-1, -1));
    content = panel.contentView;
    panel.expandedSize.width = 300;
    panel.expandedSize.height = 400;
    panel.collapsedSize.width = 60;
    panel.collapsedSize.height = 80;
    // The sizes are plain fields, so refreshLayout plus a zero-length idle is needed before the
    // layout reflects them.
    panel.refreshLayout();
    idle(0);
  }

  void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  void assertSize(int width, int height) {
    assertEquals(width, content.getWidth());
    assertEquals(height, content.getHeight());
  }

  @Test
  public void toggleRunsExpandThenCollapseSet() {
    ImageButton button = (ImageButton) panel.handle;
    button.performClick();
    assertSame(panel.openIcon, button.getDrawable());
    // The first click from the large state builds expandAnimations with three animations.
    assertEquals(3, panel.expandAnimations.getAnimations().size());
    idle(1000);
    assertSize(60, 80);
    // In the 60 by 80 state, the handle sits at the right edge of the 300-wide width: x is 300
    // minus its own width.
    assertEquals(300 - button.getWidth(), button.getX(), 0);
    button.performClick();
    assertSame(panel.closedIcon, button.getDrawable());
    idle(1000);
    assertSize(300, 400);
    // Back at full size the handle returns to x 0.
    assertEquals(0, button.getX(), 0);
    // Kind 7 ran: the slide view, faded out by the collapse set, is opaque again.
    assertEquals(1f, panel.slideView.getAlpha(), 0);
  }

  @Test
  public void bottomAnchoredPanelKeepsItsBottomEdge() {
    panel.bottomAnchored = true;
    // Two clicks make a round trip; after each settles, the content's bottom is at 400 and the
    // handle's top is level with the content's top.
    for (int i = 0; i < 2; i++) {
      panel.handle.performClick();
      idle(1000);
      assertEquals(400, content.getY() + content.getHeight(), 0);
      assertEquals(content.getY(), panel.handle.getY(), 0);
    }
    assertSize(300, 400);
  }

  @Test
  public void surfaceChangeStopsSlideAtItsEndSize() {
    ShadowChoreographer.setPaused(true); // one frame a 16 ms
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    // The click starts the slide, and the surface change arrives before its first frame is drawn.
    panel.handle.performClick();
    new SurfaceOwner(panel).surfaceChanged(null, 0, 1, 1);
    idle(16);
    // After one 16 ms frame, the animation is cleared and the content already has the 60 by 80 end
    // size.
    assertNull(content.getAnimation());
    assertSize(60, 80);
  }

  @Test
  public void menuItemsListedWithTwoViewTypesAtExpandedWidth() {
    ListView list = (ListView) panel.expandedView;
    MenuItemAdapter adapter = (MenuItemAdapter) list.getAdapter();
    // A PopupMenu's menu is only used to create MenuItem objects for the adapter.
    Menu menu = new PopupMenu(panel.getContext(), panel).getMenu();
    adapter.add(menu.add(0, 1, 0, "Open"));
    adapter.add(menu.add(0, 2, Menu.CATEGORY_ALTERNATIVE, "More"));
    idle(0);
    // The CATEGORY_ALTERNATIVE item gets a view type one above the plain item's.
    assertEquals(1, adapter.getItemViewType(1) - adapter.getItemViewType(0));
    TextView item = (TextView) list.getChildAt(0), alternate = (TextView) list.getChildAt(1);
    assertEquals("Open", item.getText().toString());
    // Alternative items are drawn in gray.
    assertEquals(Color.GRAY, alternate.getCurrentTextColor());
    // Both rows take the 300 px width set in expandedSize.
    assertEquals(300, item.getWidth());
    assertEquals(300, alternate.getWidth());
  }
}
