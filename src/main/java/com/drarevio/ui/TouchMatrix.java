/*
 * Draws a 3x3 grid of point bitmaps and records the order in which a drag passes over them,
 * joining the touched points with lines. On release it joins the ids of the touched points, in
 * touch order, into a string and passes it to the listener. It then keeps that sequence in
 * oldPointList so showPasswordErrorMark can redraw it with the error bitmap until the next press.
 * Cell bounds come from layoutPoints, which runs on every global layout, and both hitTest and
 * onDraw rely on those bounds.
 */
package com.drarevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.drarevio.utils.ResourceHelper;

import java.util.ArrayList;

public class TouchMatrix extends View {

  /**
   * Rows and columns of the grid; layoutPoints divides the view size by these, while initial
   * always creates exactly nine points.
   */
  final int MATRIX_ROW = 3;
  final int MATRIX_COLUMN = 3;

  public TouchMatrix(Context context) {
    super(context);
    initial();

  }

  public TouchMatrix(Context context, AttributeSet attrs) {
    super(context, attrs);
    initial();
  }

  public TouchMatrix(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initial();
  }

  public TouchMatrixEventListener getTouchMatrixEventListener() {
    return touchMatrixEventListener;
  }

  public void setTouchMatrixEventListener(
      TouchMatrixEventListener touchMatrixEventListener) {
    this.touchMatrixEventListener = touchMatrixEventListener;
  }

  /**
   * Sets a flag that onDraw reads; onTouchDown clears it on the next ACTION_DOWN, so the marked
   * pattern stays on screen until the user touches again.
   */
  public void showPasswordErrorMark() {
    showPasswordErrorMark = true;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (isInEditMode()) {
      return;
    }

    // The line paint is created on the first real draw and then reused; lines are drawn before the
    // bitmaps so the point icons cover the line ends.
    if (paintLine == null) {
      paintLine = new Paint();
      paintLine.setColor(0xFFC9E2F1);
      paintLine.setStrokeWidth(20);
    }

    // Error mode draws the last finished pattern from oldPointList; membership in that list, not
    // the selected flag, picks the error bitmap, because onTouchUp has already cleared every
    // selected flag.
    if (showPasswordErrorMark) {
      // For n points this draws n-1 segments; with zero or one point nothing is drawn.
      for (int i = 0; i < oldPointList.size() - 1; i++) {
        // 按手势顺序连线
        Point from = oldPointList.get(i).getCenterPos();
        Point pos = oldPointList.get(i + 1).getCenterPos();
        canvas.drawLine(from.x, from.y, pos.x, pos.y, paintLine);
      }
      for (TouchPoint val : touchPoints) {
        Bitmap bitmap;
        if (oldPointList.contains(val)) {
          bitmap = imageTouchPointErrorMark;
        } else {
          bitmap = imageTouchPoint;
        }
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        // The bitmap is drawn at its own pixel size, centered on the cell, and is not scaled to
        // fit the cell.
        Rect dst = val.getDrawRect(bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, null, dst, null);
      }
    } else {
      for (int i = 0; i < pointList.size() - 1; i++) {
        // 按手势顺序连线
        Point from = pointList.get(i).getCenterPos();
        Point pos = pointList.get(i + 1).getCenterPos();
        canvas.drawLine(from.x, from.y, pos.x, pos.y, paintLine);
      }

      for (TouchPoint val : touchPoints) {
        Bitmap bitmap;
        if (val.isSelected()) {
          bitmap = imageTouchPointSelected;
        } else {
          bitmap = imageTouchPoint;
        }
        final int bitmapWidth = bitmap.getWidth();
        final int bitmapHeight = bitmap.getHeight();
        Rect dst = val.getDrawRect(bitmapWidth, bitmapHeight);
        canvas.drawBitmap(bitmap, null, dst, null);
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // onTouchDown always returns true, and that return is what keeps MOVE and UP events coming to
    // this view; a MOVE that hits no new point returns false.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (onTouchDown(event)) {
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (onTouchMove(event)) {
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (onTouchUp(event)) {
          return true;
        }
        break;
    }
    return false;
  }

  /**
   * Bitmaps are looked up by name through ResourceHelper; the nine points get ids "0" to "8" in
   * array order, which is the same row-by-row order that layoutPoints uses to assign cells.
   */
  void initial() {
    imageTouchPoint = BitmapFactory.decodeResource(getResources(),
        ResourceHelper.getId(getContext(), "R.drawable.youyun_point"));
    imageTouchPointSelected = BitmapFactory.decodeResource(getResources(), ResourceHelper.getId(getContext(),
        "R.drawable.youyun_point_selected"));
    imageTouchPointErrorMark = BitmapFactory.decodeResource(getResources(), ResourceHelper.getId(getContext(),
        "R.drawable.youyun_point_error_mark"));
    touchPoints = new TouchPoint[9];
    for (int i = 0; i < touchPoints.length; ++i) {
      touchPoints[i] = new TouchPoint(i + "");
    }
    // The listener is never removed, so layoutPoints runs again on every layout pass and the cells
    // follow size changes.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      public void onGlobalLayout() {
        layoutPoints();
      }
    });
  }

  /**
   * Splits the view into equal cells, filled row by row. Example: a 300x300 view gives 100x100
   * cells; points 0–2 get x 0, 100 and 200 at y 0, then x wraps to 0 and y moves to 100 for points
   * 3–5. Integer division drops any remainder, so a width of 301 still gives cells 100 wide.
   */
  void layoutPoints() {
    final int w = getWidth();
    final int h = getHeight();
    // Before the first layout the size is zero; the cells then stay 0x0, their touch rects are
    // empty, and hitTest matches nothing.
    if (w == 0 || h == 0) {
      return;
    }

    int iX = 0;
    int iY = 0;
    int iW = w / MATRIX_COLUMN;
    int iH = h / MATRIX_ROW;
    for (TouchPoint val : touchPoints) {
      val.setX(iX);
      val.setY(iY);
      val.setWidth(iW);
      val.setHeight(iH);

      iX += iW;
      // Once x reaches three cell widths the row is full, so x returns to 0 and y moves down one
      // cell.
      if (iX >= iW * MATRIX_COLUMN) {
        iX = 0;
        iY += iH;

      }
    }
  }

  /**
   * Returns the first point whose shrunken touch rect contains the coordinate, or null for the
   * gaps between touch rects.
   */
  TouchPoint hitTest(int x, int y) {
    for (TouchPoint val : touchPoints) {
      if (val.contains(x, y)) {
        return val;
      }
    }
    return null;
  }

  boolean onTouchDown(MotionEvent event) {
    if (showPasswordErrorMark) {
      showPasswordErrorMark = false;
      invalidate();
    }
    return true;
  }

  /**
   * Only a point that is not yet selected is added, so each point appears at most once per
   * gesture.
   */
  boolean onTouchMove(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    TouchPoint hitPoint = hitTest(x, y);
    if (hitPoint != null && !hitPoint.isSelected()) {
      hitPoint.setSelected(true);
      pointList.add(hitPoint);
      invalidate();
      return true;
    }
    return false;
  }

  /**
   * ACTION_CANCEL resets the gesture just like ACTION_UP but does not notify the listener. The
   * password is the ids joined with no separator: a drag across the top row and then the center
   * gives "0124", and a drag that hits no point gives "".
   */
  boolean onTouchUp(MotionEvent event) {
    for (TouchPoint val : touchPoints) {
      val.setSelected(false);
    }
    if (touchMatrixEventListener != null && event.getAction() != MotionEvent.ACTION_CANCEL) {
      StringBuilder sb = new StringBuilder();
      for (TouchPoint val : pointList) {
        sb.append(val.getId());
      }
      touchMatrixEventListener.onTouchFinished(TouchMatrixEventListener.ACTION_TOUCH_FINISH, sb.toString());
    }

    // The finished sequence moves into oldPointList for a possible error display, and pointList is
    // emptied for the next gesture.
    oldPointList.clear();
    oldPointList.addAll(pointList);
    pointList.clear();
    invalidate();
    return true;
  }

  /**
   * One grid cell: its bounds are set by layoutPoints and its selected flag is set during a drag.
   */
  class TouchPoint {
    String id;
    int x;
    int y;
    int width;
    int height;
    /**
     * 手势响应区域相对于格子边界的内缩距离
     */
    int margin = 10;
    /**
     * 手势响应区域的额外内缩距离
     */
    int touchMargin = 10;
    boolean isSelected;

    public TouchPoint(String id) {
      this.id = id;
    }

    /**
     * 
     * @param id
     * @param margin 响应区域距离格子边界的内缩距离
     * @param touchMargin 响应区域的额外内缩距离
     */
    public TouchPoint(String id, int margin, int touchMargin) {
      this.id = id;
      this.margin = margin;
      this.touchMargin = touchMargin;
    }

    public String getId() {
      return id;
    }

    public int getX() {
      return x;
    }

    public void setX(int x) {
      this.x = x;
    }

    public int getY() {
      return y;
    }

    public void setY(int y) {
      this.y = y;
    }

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }

    public int getHeight() {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public boolean isSelected() {
      return isSelected;
    }

    public void setSelected(boolean isSelected) {
      this.isSelected = isSelected;
    }

    public int getTouchMargin() {
      return touchMargin;
    }

    public void setTouchMargin(int touchMargin) {
      this.touchMargin = touchMargin;
    }

    /**
     * The touch area is the cell shrunk by margin plus touchMargin on every side; with the default
     * 20 px, a 100x100 cell at (0,0) responds only inside (20,20)–(80,80). A cell smaller than
     * twice the inset gives an empty rect that contains no point.
     */
    public Rect getTouchRect() {
      int diff = touchMargin + margin;
      return new Rect(x + diff, y + diff, x + width - diff, y + height - diff);
    }

    /**
     * 
     * @param width 图标的width
     * @param height 图标的height
     * @return 图标的绘制区域，其center对准格子的center
     */
    public Rect getDrawRect(int width, int height) {
      Point p = getCenterPos();
      int tlX = p.x - width / 2;
      int tlY = p.y - height / 2;
      return new Rect(tlX, tlY, tlX + width, tlY + height);
    }

    public boolean contains(int x, int y) {
      Rect touchRect = getTouchRect();
      return touchRect.contains(x, y);
    }

    /**
     * Uses integer halves, so a cell at x 100 with width 101 has its center at x 150.
     */
    public Point getCenterPos() {
      return new Point(this.x + this.width / 2, this.y + this.height / 2);
    }

  }

  /**
   * Of these methods, the code here only calls onTouchFinished, and always with
   * ACTION_TOUCH_FINISH.
   */
  public interface TouchMatrixEventListener {
    public final static int ACTION_TOUCH_FINISH = 0;
    public final static int ACTION_USER_CANCEL = 1;

    public void onTouchMatrixWillShown();

    public void onLinkClick(String link);

    public void onTouchFinished(int action, String password);
  }

  TouchMatrixEventListener touchMatrixEventListener;

  boolean showPasswordErrorMark = false;
  Bitmap imageTouchPoint;
  Bitmap imageTouchPointSelected;
  Bitmap imageTouchPointErrorMark;

  TouchPoint[] touchPoints;
  /**
   * oldPointList holds the previous finished gesture; pointList holds the one in progress.
   */
  ArrayList<TouchPoint> oldPointList = new ArrayList<TouchMatrix.TouchPoint>();
  ArrayList<TouchPoint> pointList = new ArrayList<TouchMatrix.TouchPoint>();
  Paint paintLine;
}
