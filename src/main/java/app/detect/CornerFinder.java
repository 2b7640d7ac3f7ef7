/*
 * Finds four corner points of a shape in the b_2 grid. findCorners widens a box from the
 * constructor's bounds, testing each side with scanLine, until a full pass adds nothing. It then
 * sweeps diagonals inward from each box corner with findEdgePoint and takes the first hit as that
 * corner. A side reaching the border, or a corner with no hit, throws h_2.c.
 */
package app.detect;

import b1.b_2;

import p0.c_2;

import u0.h_2;
import u0.n;

/**
 * 从中心点出发不断扩大搜索框，直到四条边上都没有黑点，
 * 然后在搜索框的四个角附近沿对角线寻找黑点，得到四个角点。
 */
public final class CornerFinder {

  // 二值化后的位图
  public final b_2 image;
  // 高
  public final int height;
  // 宽
  public final int width;
  // 初始左边界
  public final int leftInit;
  // 初始右边界
  public final int rightInit;
  // 初始上边界
  public final int upInit;
  // 初始下边界
  public final int downInit;

  /**
   * @param image 二值化后的位图
   * @param initSize 初始搜索框的边长
   * @param x 中心点坐标x
   * @param y 中心点坐标y
   * @throws h_2 初始搜索框超出位图范围
   */
  public CornerFinder(b_2 image, int initSize, int x, int y) throws h_2 {
    this.image = image;
    height = image.b;
    width = image.a;
    // With initSize 10 and center (50, 40), halfSize is 5, giving left 45, right 55, up 35 and
    // down 45; initSize 11 loses its remainder and gives the same box.
    int halfSize = initSize / 2;
    leftInit = x - halfSize;
    rightInit = x + halfSize;
    upInit = y - halfSize;
    downInit = y + halfSize;
    if (upInit < 0 || leftInit < 0 || downInit >= height || rightInit >= width) {
      throw h_2.c;
    }
  }

  // 以位图中心为起点，初始边长为10
  public CornerFinder(b_2 image) throws h_2 {
    // Centers the box on image.a / 2 and image.b / 2, so a grid under 11 pixels on either side
    // fails the bounds check.
    this(image, 10, image.a / 2, image.b / 2);
  }

  /**
   * 判断一条水平或竖直线段上是否有黑点
   *
   * @param from 起点
   * @param to 终点（包含）
   * @param fixed 固定的坐标
   * @param horizontal true 为水平线段（fixed 为 y），false 为竖直线段（fixed 为 x）
   * @return 是否有黑点
   */
  public boolean scanLine(int from, int to, int fixed, boolean horizontal) {
    // Returns at the first pixel for which image.b is true; if from exceeds to, nothing is checked
    // and false is returned.
    if (horizontal) {
      for (; from <= to; from++) {
        if (image.b(from, fixed)) {
          return true;
        }
      }
    } else {
      for (; from <= to; from++) {
        if (image.b(fixed, from)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 扩大搜索框直到四条边都不含黑点，再在四个角附近寻找角点。
   *
   * @return 四个角点，向内收缩一个像素
   * @throws h_2 搜索框超出位图范围或找不到某个角点
   */
  //返回四个角的坐标
  public n[] findCorners() throws h_2 {

    int startX = leftInit;
    int endX = rightInit;
    int startY = upInit;
    int endY = downInit;

    boolean sizeExceeded = false;

    int foundRight = 0;
    int foundBottom = 0;
    int foundLeft = 0;
    int foundTop = 0;

    boolean didSomething = true;

    // Full passes repeat because widening one side lengthens the lines the other sides scan, which
    // may uncover new hits; the loop ends after a pass with no hit.
    while (didSomething) {
      didSomething = false;

      //确定右边界
      boolean flag = true;
      // Before its first hit a side keeps moving outward over empty lines; after that, found stays
      // 1 across passes and the side stops at the first empty line, which becomes the box edge.
      while ((flag || foundRight == 0) && endX < width) {
        flag = scanLine(startY, endY, endX, false);
        if (flag) {
          endX++;
          didSomething = true;
          foundRight = 1;
        } else if (foundRight == 0) {
          endX++;
        }
      }

      if (endX >= width) {
        sizeExceeded = true;
        break;
      }

      //确定下边界
      flag = true;
      while ((flag || foundBottom == 0) && endY < height) {
        flag = scanLine(startX, endX, endY, true);
        if (flag) {
          endY++;
          didSomething = true;
          foundBottom = 1;
        } else if (foundBottom == 0) {
          endY++;
        }
      }

      if (endY >= height) {
        sizeExceeded = true;
        break;
      }

      //确定左边界
      flag = true;
      while ((flag || foundLeft == 0) && startX >= 0) {
        flag = scanLine(startY, endY, startX, false);
        if (flag) {
          startX--;
          didSomething = true;
          foundLeft = 1;
        } else if (foundLeft == 0) {
          startX--;
        }
      }

      if (startX < 0) {
        sizeExceeded = true;
        break;
      }

      //确定上边界
      flag = true;
      while ((flag || foundTop == 0) && startY >= 0) {
        flag = scanLine(startX, endX, startY, true);
        if (flag) {
          startY--;
          didSomething = true;
          foundTop = 1;
        } else if (foundTop == 0) {
          startY--;
        }
      }

      if (startY < 0) {
        sizeExceeded = true;
        break;
      }

    }

    if (sizeExceeded) {
      throw h_2.c;
    }

    // Only the box width bounds the sweep for all four corners; the height is not used.
    int maxSize = endX - startX;

    //查找左下角的坐标
    n bottomLeft = null;
    // Each step moves the diagonal one pixel deeper into the corner: i = 1 joins (startX, endY -
    // 1) and (startX + 1, endY), and i = 2 joins (startX, endY - 2) and (startX + 2, endY).
    for (int i = 1; bottomLeft == null && i < maxSize; i++) {
      bottomLeft = findEdgePoint(startX, endY - i, startX + i, endY);
    }

    if (bottomLeft == null) {
      throw h_2.c;
    }

    //查找左上角的坐标
    n topLeft = null;
    for (int i = 1; topLeft == null && i < maxSize; i++) {
      topLeft = findEdgePoint(startX, startY + i, startX + i, startY);
    }

    if (topLeft == null) {
      throw h_2.c;
    }

    //查找右上角的坐标
    n topRight = null;
    for (int i = 1; topRight == null && i < maxSize; i++) {
      topRight = findEdgePoint(endX, startY + i, endX - i, startY);
    }

    if (topRight == null) {
      throw h_2.c;
    }

    //查找右下角的坐标
    n bottomRight = null;
    for (int i = 1; bottomRight == null && i < maxSize; i++) {
      bottomRight = findEdgePoint(endX, endY - i, endX - i, endY);
    }

    if (bottomRight == null) {
      throw h_2.c;
    }

    //根据右下角的位置决定向内收缩的方向
    if (bottomRight.a < width / 2.0f) {
      return new n[]{
          new n(topLeft.a - 1.0f, topLeft.b + 1.0f),
          new n(bottomLeft.a + 1.0f, bottomLeft.b + 1.0f),
          new n(topRight.a - 1.0f, topRight.b - 1.0f),
          new n(bottomRight.a + 1.0f, bottomRight.b - 1.0f),
      };
    } else {
      return new n[]{
          new n(topLeft.a + 1.0f, topLeft.b + 1.0f),
          new n(bottomLeft.a + 1.0f, bottomLeft.b - 1.0f),
          new n(topRight.a - 1.0f, topRight.b + 1.0f),
          new n(bottomRight.a - 1.0f, bottomRight.b - 1.0f),
      };
    }
  }


  /**
   *
   * @param fromX 开始x
   * @param fromY 开始y
   * @param toX 结束x
   * @param toY 结束y
   * @return 线段上第一个黑点的坐标，没有则返回null
   */
  public n findEdgePoint(float fromX, float fromY, float toX, float toY) {
    double dx = fromX - toX;
    double dy = fromY - toY;
    int dist = c_2.O((float) Math.sqrt(dy * dy + dx * dx));

    // Sample i lies at from plus i times (to - from) / dist, and i stays below dist, so the point
    // at to is never tested; when dist is 0 the loop does not run and null is returned.
    float slopeX = (toX - fromX) / dist;  //x轴移动长度
    float slopeY = (toY - fromY) / dist;  //y轴移动长度

    for (int i = 0; i < dist; i++) {
      int x = c_2.O(i * slopeX + fromX);
      int y = c_2.O(i * slopeY + fromY);

      if (image.b(x, y)) { //传入点坐标判断是否有点
        return new n(x, y);
      }
    }
    return null;
  }

}
