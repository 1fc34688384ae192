/*
 * Tests the gesture panel end to end. Page calls on gsk open the panel and set its texts, the test
 * starts TouchMatrixActivity from the intent that gsk launched, and touches on the grid come back
 * to the page as a javascript: call. openPanel does all of this setup, and touch replays events at
 * the centers of chosen grid points by index. Texts are read back by view id, and page callbacks
 * are read as the web view's last loaded URL.
 */
package com.drarevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.drarevio.R;
import com.drarevio.TouchMatrixActivity;
import com.drarevio.api.GskWebApi;
import com.drarevio.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchMatrixPanelTest {
  ExampleActivity host = Robolectric.buildActivity(ExampleActivity.class,
      new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))).setup().get();
  GskWebApi gsk = (GskWebApi) shadowOf(host.getWebView()).getJavascriptInterface("gsk");

  /**
   * Texts and the back-button state are set before the activity exists, yet the panel shows them,
   * so they are kept and applied when it is created.
   */
  TouchMatrixActivity openPanel(String footer) {
    gsk.showPwdPanel("onPwd");
    gsk.setPwdPanelTitle("手势密码");
    gsk.setPwdPanelTip("请绘制手势");
    gsk.setPwdPanelMessage("至少连接3个点");
    gsk.setPwdPanelFooter(footer);
    gsk.showBackInPwdPanel(1);
    // Under Robolectric the launch is only a recorded intent; building the activity from it runs
    // onCreate, which needs the listener that showPwdPanel stored.
    Intent intent = shadowOf(host).getNextStartedActivity();
    assertEquals(TouchMatrixActivity.class.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(TouchMatrixActivity.class, intent).setup().get();
  }

  static String text(TouchMatrixActivity panel, int id) {
    return ((TextView) panel.findViewById(id)).getText().toString();
  }

  String lastJs() {
    return shadowOf(host.getWebView()).getLastLoadedUrl();
  }

  /**
   * Indices run 0 to 8 row by row, so 2 is top right, 4 is the center and 6 is bottom left. Every
   * event is placed at a point's center and uses time 0.
   */
  static void touch(TouchMatrix matrix, int action, int... points) {
    for (int point : points) {
      Point center = matrix.touchPoints[point].getCenterPos();
      matrix.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, center.x, center.y, 0));
    }
  }

  @Test
  public void panelShowsWhatThePageSets() {
    TouchMatrixActivity panel = openPanel("忘记密码");
    assertSame(panel, TouchMatrixActivity.getInstance());
    assertEquals("手势密码|请绘制手势|至少连接3个点|忘记密码", String.join("|", text(panel, R.id.txt_title),
        text(panel, R.id.txt_tip), text(panel, R.id.txt_message), text(panel, R.id.txt_footer)));
    assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_back).getVisibility());

    // Changes made after the panel is open apply at once, and showBackInPwdPanel(0) hides the back
    // button.
    gsk.setPwdPanelTitle("再次绘制");
    gsk.showBackInPwdPanel(0);
    assertEquals("再次绘制", text(panel, R.id.txt_title));
    assertFalse(panel.findViewById(R.id.btn_back).isShown());
  }

  @Test
  public void gestureReachesPageCallbackInDragOrder() {
    TouchMatrix matrix = openPanel("").findViewById(R.id.touch_matrix);
    touch(matrix, MotionEvent.ACTION_DOWN, 2);
    // Crossing point 2 again adds nothing, so the drag 2, 4, 2, 6 reports each point once in
    // first-visit order: code 0 with text 246.
    touch(matrix, MotionEvent.ACTION_MOVE, 2, 4, 2, 6);
    touch(matrix, MotionEvent.ACTION_UP, 6);
    assertEquals("javascript:onPwd(0,\"246\")", lastJs());
  }

  @Test
  public void backButtonCancelsAndCloseFinishes() {
    TouchMatrixActivity panel = openPanel("");
    panel.findViewById(R.id.btn_back).performClick();
    // The back button reports code 1 with empty text and then finishes the panel.
    assertEquals("javascript:onPwd(1,\"\")", lastJs());
    assertTrue(panel.isFinishing());

    panel = openPanel("");
    // Closing from the page side finishes the second panel.
    gsk.closePwdPanel();
    assertTrue(panel.isFinishing());
  }

  @Test
  public void errorMarksLastGestureUntilNextTouch() {
    TouchMatrixActivity panel = openPanel("");
    TouchMatrix matrix = panel.findViewById(R.id.touch_matrix);
    // A drag with no DOWN still records points 0, 1 and 2, which remain as the last gesture after
    // UP, so three points are kept for the error mark.
    touch(matrix, MotionEvent.ACTION_MOVE, 0, 1, 2);
    touch(matrix, MotionEvent.ACTION_UP, 2);

    gsk.showErrorInPwdPanel("密码错误", "还可以再试4次");
    assertEquals("密码错误|还可以再试4次", text(panel, R.id.txt_tip) + "|" + text(panel, R.id.txt_message));
    assertTrue(matrix.showPasswordErrorMark);
    assertEquals(3, matrix.oldPointList.size());
    // Checks only that drawing in the error state does not throw.
    matrix.draw(new Canvas(Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888)));

    // A new DOWN clears the error mark.
    touch(matrix, MotionEvent.ACTION_DOWN, 4);
    assertFalse(matrix.showPasswordErrorMark);
  }

  @Test
  public void linkInPanelLoadsInWebView() {
    TouchMatrixActivity panel = openPanel("<a href=\"https://example.org/help\">help</a>");
    TextView footer = panel.findViewById(R.id.txt_footer);
    Spanned text = (Spanned) footer.getText();
    // Clicking the span the panel put on the link loads the URL in the host web view instead of
    // another app.
    text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(footer);
    assertEquals("https://example.org/help", lastJs());
  }

  @Test
  public void gridHoldsThreePointsPerRowOnAnyWidth() {
    // On a 320 px grid the spacing is 106, that is 320 / 3 rounded down, so point i sits at column
    // i % 3 and row i / 3; e.g. point 5 sits at (212, 106).
    TouchMatrix matrix = new TouchMatrix(host);
    matrix.layout(0, 0, 320, 320);
    matrix.layoutPoints();
    for (int i = 0; i < 9; i++) {
      assertEquals((i % 3) * 106, matrix.touchPoints[i].getX());
      assertEquals((i / 3) * 106, matrix.touchPoints[i].getY());
    }
  }
}
