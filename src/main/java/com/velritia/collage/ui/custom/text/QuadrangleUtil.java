/*
 * Tests whether point p lies inside the quadrangle a-b-c-d by comparing two areas: the four
 * triangles that p forms with each edge, and the quadrangle itself split into two triangles along
 * diagonal a–c. The two sums match only when p is inside or on an edge. The PointF variant
 * truncates every coordinate to int first, then runs the same test. Both variants use
 * triangleArea.
 */
package com.velritia.collage.ui.custom.text;

import android.graphics.Point;
import android.graphics.PointF;

public class QuadrangleUtil {
    public static boolean isInsideQuadrangle(Point a, Point b, Point c, Point d, Point p) {
        new StringBuilder().append("Quadrangle:")
                .append("new Point(").append(a.x).append(",").append(a.y).append("),")
                .append("new Point(").append(b.x).append(",").append(b.y).append("),")
                .append("new Point(").append(c.x).append(",").append(c.y).append("),")
                .append("new Point(").append(d.x).append(",").append(d.y).append("),")
                .append("new Point(").append(p.x).append(",").append(p.y).append("),");

        // Example with square a(0,0), b(2,0), c(2,2), d(0,2). For p(1,1) each triangle has area 1,
        // so the sum is 4, which equals the quadrangle area 2+2 and gives true. For p(3,1) the
        // areas are 1, 1, 1 and 3, so the sum is 6 and the result is false.
        double s1 = triangleArea(a, b, p);
        double s2 = triangleArea(b, c, p);
        double s3 = triangleArea(c, d, p);
        double s4 = triangleArea(d, a, p);
        double sumS = s1 + s2 + s3 +s4;

        // The quadrangle area is the sum of triangles a-b-c and c-d-a, which share the diagonal
        // a–c. Every triangleArea result is an integer divided by 2.0, a value a double holds
        // exactly, so the == comparison below works without a tolerance.
        double ss1 = triangleArea(a, b, c);
        double ss2 = triangleArea(c, d, a);
        double sumTS = ss1 + ss2;
        return sumS == sumTS ? true : false;
    }

    public static boolean isInsideQuadrangleF(PointF aF, PointF bF, PointF cF, PointF dF, PointF pF) {
        // The (int) casts truncate toward zero, so (2.9, -0.5) becomes (2, 0) before the area
        // test.
        Point a = new Point((int)aF.x, (int)aF.y);
        Point b = new Point((int)bF.x, (int)bF.y);
        Point c = new Point((int)cF.x, (int)cF.y);
        Point d = new Point((int)dF.x, (int)dF.y);
        Point p = new Point((int)pF.x, (int)pF.y);
        new StringBuilder().append("Quadrangle:")
                .append("a(").append(a.x).append(",").append(a.y).append("),")
                .append("b(").append(b.x).append(",").append(b.y).append("),")
                .append("b(").append(c.x).append(",").append(c.y).append("),")
                .append("d(").append(d.x).append(",").append(d.y).append("),")
                .append("p(").append(p.x).append(",").append(p.y).append("),");

        double s1 = triangleArea(a, b, p);
        double s2 = triangleArea(b, c, p);
        double s3 = triangleArea(c, d, p);
        double s4 = triangleArea(d, a, p);
        double sumS = s1 + s2 + s3 +s4;

        double ss1 = triangleArea(a, b, c);
        double ss2 = triangleArea(c, d, a);
        double sumTS = ss1 + ss2;

        return sumS == sumTS ;
    }

    /**
     * Shoelace formula for a triangle. Math.abs makes the result independent of the winding order
     * of the three points.
     */
    private static double triangleArea(Point a, Point b, Point p) {
        return Math.abs((a.x * b.y + b.x * p.y + p.x * a.y
                - b.x * a.y - p.x * b.y - a.x * p.y) / 2.0);
    }
}
