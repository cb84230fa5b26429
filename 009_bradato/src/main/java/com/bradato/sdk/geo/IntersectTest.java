/*
 * Runs Shape.intersects over a table of shape pairs, each with the expected answer. JUnit's
 * Parameterized runner calls data() once, which fills the static tests list through addTest and
 * addTestReal, one Object[] of {shape, shape, expected} per case. For every row the runner builds
 * an IntersectTest with those three values and runs test(). test() checks the pair in both orders,
 * so every expectation also holds with the arguments swapped. Cases cover circles, ellipses,
 * rectangles and polygons, with many placed exactly on, or a few hundredths off, a boundary.
 */
package com.bradato.sdk.geo;

import com.bradato.AbstractKernelTest;

import java.util.ArrayList;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The Parameterized runner builds one instance per row returned by data(), passing the row's
 * elements to the constructor in order.
 */
@RunWith(Parameterized.class)
public class IntersectTest extends AbstractKernelTest
{
  /**
   * The two shapes under test for this row, taken as given from the row.
   */
  private final Shape a;
  private final Shape b;
  /**
   * Expected answer for both a.intersects(b) and b.intersects(a).
   */
  private final boolean intersect;

  /**
   * Parameter order must match the element order of the arrays built in addTestReal: shape, shape,
   * expected boolean.
   */
  public IntersectTest(Shape a, Shape b, boolean intersect)
  {
    this.a = a;
    this.b = b;
    this.intersect = intersect;
  }
  
  @Test
  public void test()
  {
    // Both shapes go through the inherited assertBean check before any intersection is tested, so
    // a failure there stops the row early.
    assertBean(a);
    assertBean(b);
    // Each branch asserts both call orders, so a one-sided result fails even when the other order
    // is right; each message names the order that was called.
    if (intersect)
    {
      Assert.assertTrue(String.format("%s intersects %s", a, b), a.intersects(b));
      Assert.assertTrue(String.format("%s intersects %s", b, a), b.intersects(a));
    }
    else
    {
      Assert.assertFalse(String.format("%s intersects %s", a, b), a.intersects(b));
      Assert.assertFalse(String.format("%s intersects %s", b, a), b.intersects(a));
    }
  }
  
  /**
   * Rotation angles below are written as fractions of this constant; the file's own notes read
   * PI/4 as a 45 degree rotation.
   */
  final static double PI = 3.14159265358979;
  
  /**
   * Unit square with corners (0,0) and (1,1); most of the basic cases measure against its edges.
   */
  final static Rectangle  r = new Rectangle(new Point(0d, 0d), new Point(1d, 1d));
  
  /**
   * Circle of radius 0.25 at the square's center, so it reaches x and y from 0.25 to 0.75.
   */
  final static Circle     c = new Circle(new Point(0.5, 0.5), 0.25);
  
  /**
   * The expected results below treat the first radius as the horizontal reach at angle 0: the
   * ellipse spans x 0.25..0.75 and y 0.4..0.6.
   */
  final static Ellipse    e = new Ellipse(new Point(0.5, 0.5), 1d/4, 1d/10, 0);
  
  /**
   * Triangle on or above the diagonal y = x of the unit square, given without repeating its first
   * vertex.
   */
  final static Polygon    p = new Polygon(new Point[] {
                                            new Point(0d, 0d),
                                            new Point(0d, 1d),
                                            new Point(1d, 1d)});
  
  /**
   * Same triangle with the first vertex repeated at the end; each case run on p is also run on pv
   * with the same expected value.
   */
  final static Polygon   pv = new Polygon(new Point[] {
                                            new Point(0d, 0d),
                                            new Point(0d, 1d),
                                            new Point(1d, 1d),
                                            new Point(0d, 0d)});

  // degenerate cases
  final static Rectangle r0 = new Rectangle(new Point(-2d, -2d), new Point(-2d, -2d));
  /**
   * Corners differ only in x, so this rectangle spans x -3..-2 at y = -2 and has zero height.
   */
  final static Rectangle r1 = new Rectangle(new Point(-2d, -2d), new Point(-3d, -2d));
  /**
   * Corners differ only in y, giving a zero-width rectangle at x = -2.
   */
  final static Rectangle r2 = new Rectangle(new Point(-2d, -2d), new Point(-2d, -3d));

  /**
   * Radius 0 makes this circle a single point at (2,2).
   */
  final static Circle    c0 = new Circle(new Point(2d, 2d), 0d);
  final static Ellipse   e0 = new Ellipse(new Point(2d, 2d), 0d, 0d, 0);
  /**
   * Radii of 100 and 0.1 give a 1000:1 ellipse centered at the origin.
   */
  final static Ellipse   e9 = new Ellipse(new Point(0d, 0d), 100d, 100d/1000, 0);
  /**
   * Same long ellipse turned by PI/4, so its long axis lies along the line y = x.
   */
  final static Ellipse   e9a=new Ellipse(new Point(0d, 0d), 100d, 100d/1000,PI/4);
  
  /**
   * Shared by all rows; data() hands this list to the runner as the parameter set.
   */
  final static ArrayList<Object> tests = new ArrayList<Object>();
  
  /**
   * Each addTest call adds one row, and rows are numbered in call order, so a failing run's index
   * points to its call here. Local variables reuse short names and are reassigned between groups,
   * so each expectation applies to the most recent assignment above it.
   */
  @Parameterized.Parameters
  public static Collection<Object> data()
  {
    // a point inside a very elongated ellipse
    addTest(new Circle(new Point(50d,0.001), 0),
            new Ellipse(new Point(0d,0d), 100d,0.5,0),true);
    
    // a small rectangle just outside a circle
    addTest(new Circle(new Point(3d,3d),3d),
            new Rectangle(new Point(5.998,5.998),new Point(5.999,5.999)),false);
    
    // an ellipse and a tiny circle
    addTest(new Ellipse(new Point(0,0),100d,100d/1000,PI/4),
            new Circle(new Point(70.71,70.71),2),           true);
    
// Basic tests
    Shape query = new Rectangle(new Point(.5,.5), new Point(1.5,1.5));
    // The query covers (0.5..1.5, 0.5..1.5), so it holds the center (0.5,0.5) shared by r, c and
    // e, and points such as (0.6,0.9) inside the triangle.
    addTest(r, query, true);
    addTest(c, query, true);
    addTest(e, query, true);
    addTest(p, query, true);
    addTest(pv, query, true);
    
    // entirely to the upper right at 2,2 rectangle
    query = new Rectangle(new Point(2,2), new Point(3,3));
    // The query starts at (2,2), beyond every base shape's extent of 1 in both axes.
    addTest(r, query, false);
    addTest(c, query, false);
    addTest(e, query, false);
    addTest(p, query, false);
    addTest(pv, query, false);
    
    // small rectangle near the 1,0 corner
    query = new Rectangle(new Point(0.9,0),new Point(1d,0.1));
    // Nearest query point to c's center is (0.9,0.1), at distance sqrt(0.16+0.16) ≈ 0.566 > 0.25;
    // every query point has y < x, so it misses the triangle.
    addTest(r, query, true);
    addTest(c, query, false);
    addTest(e, query, false);
    addTest(p, query, false);
    addTest(pv, query, false);
    
// Circle edge cases, needles eye
    
    // centered on the y=1 edge
    query = new Circle(new Point(.5,1), 0.25);
    // The query reaches down to y = 0.75, where c's top lies, so they touch; e tops out at y = 0.6
    // and misses.
    addTest(r, query, true);
    addTest(c, query, true);
    addTest(e, query, false);
    addTest(p, query, true);
    addTest(pv, query, true);
    
    // centered on the x=1 edge, tangent to c
    query = new Circle(new Point(1,.5), 0.25);
    // Tangent to c and e at (0.75,0.5). The triangle misses: the distance from (1,0.5) to the line
    // y = x is 0.5/sqrt(2) ≈ 0.354 > 0.25.
    addTest(r, query, true);
    addTest(c, query, true);
    addTest(e, query, true);
    addTest(p, query, false);
    addTest(pv, query, false);
    
    // far away circle
    query = new Circle(new Point(5,5), 0.25);
    addTest(r, query, false);
    addTest(c, query, false);
    addTest(e, query, false);
    addTest(p, query, false);
    addTest(pv, query, false);

// Needles eye
    
    // triangle along the diagonal
    query = new Polygon(new Point[] { 
        new Point(0.75,  0.75),
        new Point(0.75,  1.75),
        new Point(1.75,  1.75)
    });
    // The query's corner (0.75,0.75) lies inside the square, but it is 0.354 from c's center, more
    // than c's 0.25 radius.
    addTest(r, query, true);
    addTest(c, query, false);
    addTest(e, query, false);
    addTest(p, query, true);
    addTest(pv, query, true);
    
    // vertical/horiz ellipses
    query = new Ellipse(new Point(0.5,1), 0.25, 0.25);
    // Equal radii make these ellipses the same sets as the circles tested above at the same
    // centers, so the expected values repeat.
    addTest(r, query, true);
    addTest(c, query, true);
    addTest(e, query, false);
    addTest(p, query, true);
    addTest(pv, query, true);

    query = new Ellipse(new Point(1,0.5), 0.25, 0.25);
    addTest(r, query, true);
    addTest(c, query, true);
    addTest(e, query, true);
    addTest(p, query, false);
    addTest(pv, query, false);
    
    query = new Ellipse(new Point(5,5), 0.25, 0.25);
    addTest(r, query, false);
    addTest(c, query, false);
    addTest(e, query, false);
    addTest(p, query, false);
    addTest(pv, query, false); 
    
    query = new Circle(new Point(0.75,1), 0.25);
    // Centers are sqrt(0.25² + 0.5²) ≈ 0.559 apart, more than the summed radii of 0.5.
    addTest(c, query, false);
    addTest(e, query, false);

    query = new Circle(new Point(1,1), 0.25);
    // Centers are sqrt(0.5) ≈ 0.707 apart, again more than 0.5.
    addTest(c, query, false);
    addTest(e, query, false);
    
    query = new Ellipse(new Point(0.75,1), 0.25, 0.25);
    addTest(c, query, false);
    addTest(e, query, false); 

    query = new Ellipse(new Point(1,1), 0.25, 0.25);
    addTest(c, query, false);
    addTest(e, query, false); 
    
    query = new Circle(new Point(1,.5), 0.25);
    addTest(c, query, true);
    addTest(e, query, true);
    // Shrinking the radius to 0.24 leaves a gap: 0.24 + 0.25 = 0.49 < 0.5, the distance between
    // centers.
    addTest(new Ellipse(new Point(.5,.5), 0.24, 0.24), query, false);
    addTest(new Circle(new Point(.5,.5), 0.24), query, false);
    
    query = new Ellipse(new Point(1,.5), 0.25, 0.25);
    addTest(c, query, true);
    addTest(e, query, true);
    addTest(new Ellipse(new Point(.5,.5), 0.24, 0.24), query, false);
    addTest(new Circle(new Point(.5,.5), 0.24), query, false);
    
    query = new Ellipse(new Point(0.75,1), 0.1, 0.5);
    // The query ellipse reaches down 0.5 from y = 1 at x = 0.75, to (0.75,0.5), which lies on the
    // circle of radius 0.25 around (0.5,0.5).
    addTest(new Ellipse(new Point(.5,.5), 0.25, 0.25), query, true);
    addTest(new Circle(new Point(.5,.5), 0.25), query, true);
    
    Circle c1,c2,c3,c4,c5,c6;
    
    // points and a unit circle
    c1=new Circle(new Point(-0.5, 3), 0);
    // Zero radii make c1, c2, c4, c5 and c6 points, so these rows test point-in-circle and
    // point-to-point cases.
    c2=new Circle(new Point(3, -0.5), 0);
    c3=new Circle(new Point(-1, 2.5), 1);
    c4=new Circle(new Point(0, 2.5), 0);
    c5=new Circle(new Point(0, 2.3), 0);
    c6=new Circle(new Point(-0.1, 2), 0);
    addTest(c1,c2,false);
    // c-c
    addTest(c1,c1,true);
    // c1 is sqrt(0.5) ≈ 0.707 from c3's center, inside its unit radius.
    addTest(c1,c3,true);
    // c4 is exactly 1 from c3's center, on its boundary, which counts as intersecting.
    addTest(c3,c4,true);
    // c5 is sqrt(1 + 0.04) ≈ 1.02 and c6 is sqrt(0.81 + 0.25) ≈ 1.03 from c3's center, both just
    // outside.
    addTest(c3,c5,false);
    addTest(c3,c6,false);
    
    // contained circle
    c1=new Circle(new Point(1,1),5);
    c2=new Circle(new Point(0.5,0.5),3);
    // Centers are 0.707 apart and 0.707 + 3 < 5, so c2 lies wholly inside c1 and must still count.
    addTest(c1,c2,true);
    // internally tangent
    c2=new Circle(new Point(2,1),4);
    // Centers are 1 apart and 1 + 4 = 5, c1's radius, so the circles touch at one inside point.
    addTest(c1,c2,true);
    // externally tangent
    c3=new Circle(new Point(7,1),1);
    // Centers are 6 apart, equal to 5 + 1.
    addTest(c1,c3,true);
    
    // common/random as circles
    c1=new Circle(new Point(-3,1),2);
    c2=new Circle(new Point(-2,-1),0.75);
    // Centers are sqrt(5) ≈ 2.236 apart, less than 2 + 0.75.
    addTest(c1,c2,true);

    c1=new Circle(new Point(-2,3),4.5);
    c2=new Circle(new Point(1,-1),0.708);
    // Centers are 5 apart against radii summing to 5.208, a small overlap.
    addTest(c1,c2,true);
    
    c1=new Circle(new Point(-9,5),4d);
    c2=new Circle(new Point(-2,-2),4d);
    // Centers are sqrt(49 + 49) ≈ 9.9 apart, more than 4 + 4; the next pair has the same
    // separation.
    addTest(c1,c2,false);
    
    c1=new Circle(new Point(-2,5),4d);
    c2=new Circle(new Point(5,-2),4d);
    addTest(c1,c2,false);
    
    addTest(c1,c1,true);
    
    // c-e 
    Ellipse e = new Ellipse(new Point(1,    1), 0.1, 0.3, PI/3);
    
    // The ellipse center (1,1) is sqrt(8) ≈ 2.83 from (-1,-1), just inside the 2.9 radius.
    c1 = new Circle(new Point(-1,-1), 2.9);
    addTest(c1,e,true);
    
    // c-e cases
    e=(Ellipse) new Ellipse(new Point(-0.75,-0.8), 10, 40, 0);
    addTest(c1,e,true);
    
    // tiny ellipse just inside the circle
    e=(Ellipse) new Ellipse(new Point(-3.8,-1), 0.01, 0.0001, PI);
    // The tiny ellipse is centered 2.8 from c1's center, with radii far too small to reach outside
    // the 2.9 radius.
    addTest(c1,e,true);
    
    // a point just outside the end of a long thin ellipse
    c1 = new Circle(new Point(50,0.001), 0); 
    c2 = new Circle(new Point(-99.99,-0.1), 0); 
    e = new Ellipse(new Point(0, 0), 100, 0.5, 0);
    // With reach 100 along x and 0.5 along y, the point gives (99.99/100)² + (0.1/0.5)² ≈ 0.9998 +
    // 0.04 > 1, so it lies outside.
    addTest(c2,e,false);
    
    // eccentricity & angle
    c1 = new Circle(new Point(86.6,49.9), 0); 
    c2 = new Circle(new Point(-86.6,-50.1), 0); 
    e = (Ellipse) new Ellipse(new Point(0, 0), 100, 0.5, PI/6); 
    // Projected onto the direction at PI/6, the point lies -86.6·0.866 - 50.1·0.5 ≈ -100.05 from
    // the center, past the 100 reach.
    addTest(c2,e,false);

    // angle
    c1 = new Circle(new Point(-150,86.6), 0.5); 
    c2 = new Circle(new Point( 80,-150), 0.5); 
    c3 = new Circle(new Point( 86.6,-145), 0.5); 
    c4 = new Circle(new Point(-200,-200), 210); 
    e = (Ellipse) new Ellipse(new Point(-100,0), 1, 100, -5*PI/6); 
    addTest(c2,e,false);
    addTest(c3,e,false);
    
    // large circle in the upper left
    c1 = new Circle(new Point(-100,100),100d);
    // small ellipse at 1,-1 rotated by -45 degrees
    e = (Ellipse) new Ellipse(new Point(1,-1),2.828,0.5,-PI/4);
    // The long axis at -PI/4 points straight at c1's center, which is about 142.8 away;
    // subtracting 100 and 2.828 still leaves a gap near 40.
    addTest(c1,e,false);

    c1 = new Circle(new Point(1,   1),   0.5);
    // ellipse centered at 100,50 reaching towards the origin
    e = (Ellipse) new Ellipse(new Point(100,50),100,100d/2, 0);
    // Relative to the ellipse center the circle's center is (-99,-49), giving 0.99² + 0.98² ≈ 1.94
    // > 1, far outside.
    addTest(c1,e,false);

    /*
     * Circle
     */
    
    // Hard boundary cases
    Circle b = new Circle(new Point(3, 3), 3);
    Rectangle r4 = new Rectangle(new Point(2, 2), new Point(2.1, 2.2));
    Rectangle r3 = new Rectangle(new Point(3.4, 3.1), new Point(5.4, 5.8));
    // Corners come in any order here; the expectations assume any two opposite corners define the
    // same box.
    Rectangle r2 = new Rectangle(new Point(1, 11), new Point(2, 4));
    // r1's nearest point to (3,3) is (5.8,2.99), about 2.8 away, inside radius 3; r0 encloses the
    // whole circle.
    Rectangle r1 = new Rectangle(new Point(5.8, 2.99), new Point(8.3, -0.1));
    Rectangle r0 = new Rectangle(new Point(-1, -1), new Point(1432, 2931));

    addTest(b, r4, true);
    addTest(b, r3, true);
    addTest(b, r2, true);
    addTest(b, r1, true);
    addTest(b, r0, true);
    
    b  = new Circle(new Point(-4, -4), 4);
    r0 = new Rectangle(new Point(-17, -14), new Point(-11, 13));
    r1 = new Rectangle(new Point(-0.01, -0.01), new Point(1, 1));
    r2 = new Rectangle(new Point(-0.02, -0.02), new Point(-.01, -.01));

    // r0's nearest x is -11, 7 from the circle's center at x = -4, past radius 4.
    addTest(b, r0, false);

    r1 = new Rectangle(new Point(-7.9, -7.9), new Point(-7.91, -7.91));
    r2 = new Rectangle(new Point(-7.9, -0.1), new Point(-7.91, -0.09));
    r3 = new Rectangle(new Point(-.1, -7.9), new Point(-.09, -7.91));

    // concave polygon with a notch on its left side, open and closed forms
    Polygon p1    = new Polygon(new Point[] {
            new Point(0d, 0d),
            new Point(0d, 2d),
            new Point(-2d, 2d),
            new Point(-3d, 1d),
            new Point(-2d, 1d),
            new Point(-3d, 0d),
          });
    Polygon p1v    = new Polygon(new Point[] {
            new Point(0d, 0d),
            new Point(0d, 2d),
            new Point(-2d, 2d),
            new Point(-3d, 1d),
            new Point(-2d, 1d),
            new Point(-3d, 0d),
            new Point(0d, 0d),
          });
    
    // big circle centered at -1,1 enclosing the shape
    c1 = new Circle(new Point(-1d,1d), 10d);
    c2 = new Circle(new Point(-2.7,1.7), .1);
    c3 = new Circle(new Point(-2.3,1.3), .1);
    c4 = new Circle(new Point(-2.3,1.3), .7);
    c5 = new Circle(new Point(-3.1,1.1), .3);
    c6 = new Circle(new Point(-2.7,0.7), .01);
    Circle c7 = new Circle(new Point(-3.1,0.6), .2);
    Circle c8 = new Circle(new Point(-2.3,0.2), .01);
    
    addTest(p1,c1,true);
    // Above y = 1 the left edge runs along y = x + 4. c2's center gives x - y + 4 = -0.4, outside
    // the polygon and 0.4/sqrt(2) ≈ 0.28 from the edge, beyond its 0.1 radius; c3 gives +0.4,
    // inside.
    addTest(p1,c2,false);
    addTest(p1,c3,true);
    addTest(p1,c4,true);
    // c5 reaches the vertex (-3,1), which is sqrt(0.02) ≈ 0.14 away, within its 0.3 radius.
    addTest(p1,c5,true);
    // Below y = 1 the left edge is y = x + 3; c6 lies 0.28 outside it and c7 about 0.49 away, both
    // beyond their radii, while c8 gives x - y + 3 = 0.5, inside.
    addTest(p1,c6,false);
    addTest(p1,c7,false);
    addTest(p1,c8,true);
    
    // The closed form must give the same answers, so a repeated last vertex must not add a stray
    // edge.
    addTest(p1v,c1,true);
    addTest(p1v,c2,false);
    addTest(p1v,c3,true);
    addTest(p1v,c4,true);
    addTest(p1v,c5,true);
    addTest(p1v,c6,false);
    addTest(p1v,c7,false);
    addTest(p1v,c8,true);
    
    // polygon with a hollow, circle placed inside the hollow
    p1 =    new Polygon(new Point[] {
                new Point(1,1),
                new Point(1,11),
                new Point(6,11),
                new Point(6,9),
                new Point(2,9),
                new Point(2,2),
                new Point(7,2),
                new Point(7,11),
                new Point(10,11),
                new Point(10,1)
             });
    p1v =    new Polygon(new Point[] {
                new Point(1,1),
                new Point(1,11),
                new Point(6,11),
                new Point(6,9),
                new Point(2,9),
                new Point(2,2),
                new Point(7,2),
                new Point(7,11),
                new Point(10,11),
                new Point(10,1),
                new Point(1,1),
             });

    c1 = new Circle(new Point(4d,6d), 1.5);
    // The circle spans x 2.5..5.5 and y 4.5..7.5, inside the empty area between the inner edges x
    // = 2, x = 7, y = 2 and y = 9, so it touches no edge.
    addTest(p1,c1,false);
    addTest(p1v,c1,false);
    
    // Ellipse vs. Ellipse
    
    // very eccentric ellipse (vertical dist 1000 / horiz dist 10000))
    //  45 degree rotation from origin
    Ellipse ea = new Ellipse(new Point(0,0), 1000, 1000d*10, PI/4); 
    Ellipse eb = new Ellipse(new Point(0,0.5), 1000, 1000d*10, PI/6); 
    addTest(ea,eb,true);

    ea = new Ellipse(new Point(1,1), 200, 100, PI/2);
    eb = new Ellipse(new Point(101.20,1), .1, 100, 0);
    // Turned by PI/2, ea's horizontal reach is 100, ending at x = 101; eb starts at 101.2 - 0.1 =
    // 101.1, a 0.1 gap.
    addTest(ea,eb,false);
    
    // different rotations, should not intersect
    ea = new Ellipse(new Point(0,0), 10, 1, PI/4);
    eb = new Ellipse(new Point(15,0), 10, 1, 0);
    // ea lies along the diagonal while eb stays near y = 0 from x 5 to 25; the next row, with both
    // unrotated, shares x 5..10.
    addTest(ea,eb,false);
    
    // should intersect, same rotation
    ea = new Ellipse(new Point(0,0), 10, 1, 0);
    eb = new Ellipse(new Point(15,0), 10, 1, 0);
    addTest(ea,eb,true);
    // should not intersect, eb rotated
    eb = new Ellipse(new Point(15,0), 10, 1, PI/4);
    addTest(ea,eb,false);
    
    // along the same diagonal, same rotation
    ea = new Ellipse(new Point(0, 0), 10, 1, PI/4);
    eb = new Ellipse(new Point(10, 10), 5, 1, PI/4);
    // ea reaches (7.07,7.07) along the diagonal and eb reaches back to about (6.46,6.46), so they
    // overlap; the next row shifts both by 100.
    addTest(ea,eb,true);
    
    ea = new Ellipse(new Point(100, 100), 10, 1, PI/4);
    eb = new Ellipse(new Point(110, 110), 5, 1, PI/4);
    addTest(ea,eb,true);

    // should not intersect, ea not rotated
    ea = new Ellipse(new Point(100, 100), 10, 1, 0);
    // Unrotated, ea stays within 1 of y = 100, while eb on the diagonal starts near
    // (106.46,106.46).
    addTest(ea,eb,false);
    // different angle
    ea = new Ellipse(new Point(100, 100), 10, 1, PI/2);
    addTest(ea,eb,false);
    
    // eb not rotated, should not intersect 
    ea = new Ellipse(new Point(100, 100), 10, 1, PI/4);
    eb = new Ellipse(new Point(110, 110), 5, 1, 0);
    // ea now ends near (107.07,107.07) on the diagonal, and unrotated eb stays near y = 110 from x
    // 105 to 115.
    addTest(ea,eb,false);
    
    // Ellipse vs. rectangles, same as the circle cases
    e    = new Ellipse(new Point(3, 3), 3,3, 0);
    r4   = new Rectangle(new Point(2, 2), new Point(2.1, 2.2));
    r3   = new Rectangle(new Point(3.4, 3.1), new Point(5.4, 5.8));
    r2   = new Rectangle(new Point(1, 11), new Point(2, 4));
    r1   = new Rectangle(new Point(5.8, 2.99), new Point(8.3, -0.1));
    r0   = new Rectangle(new Point(-1, -1), new Point(1432, 2931));

    addTest(e, r4, true);
    addTest(e, r3, true);
    addTest(e, r2, true);
    addTest(e, r1, true);
    addTest(e, r0, true);
    
    e    = new Ellipse(new Point(-4, -4), 4, 4, 0);
    // Both radii are 4, so the shape is a circle whatever the angle and e2 must match e.
    Ellipse e2   = new Ellipse(new Point(-4, -4), 4, 4, 20);
    r0   = new Rectangle(new Point(-17, -14), new Point(-11, 13));
    r1   = new Rectangle(new Point(-0.01, -0.01), new Point(1, 1));
    r2   = new Rectangle(new Point(-0.02, -0.02), new Point(-.01, -.01));

    addTest(e, r0, false);
    addTest(e2, r0, false);
    // r1's nearest corner (-0.01,-0.01) is 3.99·sqrt(2) ≈ 5.64 from (-4,-4), past radius 4.
    addTest(e2, r1, false);
    addTest(e2, r2, false);
      
      ea = new Ellipse(new Point(10, 1), 10,1,0);
      eb = new Ellipse(new Point(10, 1), 10, 1, PI/3); 
      
      p1   = new Polygon(new Point[] {
              new Point(10d, 3d),
              new Point(20d, 1d),
              new Point(20d, 2d)});

      Polygon p2  = new Polygon(new Point[] {
              new Point(10d, 3d),
              new Point(22d, 1d),
              new Point(20d, 2d)});

      Polygon p3  = new Polygon(new Point[] {
              new Point(12d, 4d),
              new Point( 8d, 3d),
              new Point( 8d, 2d),
              new Point(12d, 3d)});

      p1v   = new Polygon(new Point[] {
              new Point(10d, 3d),
              new Point(20d, 1d),
              new Point(20d, 2d),
              new Point(10d, 3d)});

      Polygon p2v  = new Polygon(new Point[] {
              new Point(10d, 3d),
              new Point(22d, 1d),
              new Point(20d, 2d),
              new Point(10d, 3d)});

      Polygon p3v  = new Polygon(new Point[] {
              new Point(12d, 4d),
              new Point( 8d, 3d),
              new Point( 8d, 2d),
              new Point(12d, 3d),
              new Point(12d, 4d),
          });

      // ea spans x 0..20 and y 0..2; p1's vertex (20,1) sits on its right tip.
      addTest(ea,p1,true);
      // Moving that vertex to (22,1) leaves the triangle just clear of ea.
      addTest(ea,p2,false);
      // At x = 8, ea reaches only y ≈ 1 + sqrt(1 - 0.04) ≈ 1.98, so p3's vertex (8,2) sits 0.02
      // above it.
      addTest(ea,p3,false);

      addTest(ea,p1v,true);
      addTest(ea,p2v,false);
      addTest(ea,p3v,false);

      
//      Rectangle-rectangle
      addTest(new Rectangle(new Point(-2,-1),new Point(2,1)),
              new Rectangle(new Point(-1,.75),new Point(1,1.25)),true);

      // Corners are given in mixed order again; the x ranges -1..1 and 0.75..2 overlap, and so do
      // the y ranges.
      addTest(new Rectangle(new Point(1,-1),new Point(-1,1)),
              new Rectangle(new Point(.75,-2),new Point(2,3)),true);

      // Rect R & R inside diagonal
      addTest(new Rectangle(new Point(5,5),new Point(0,0)),
              new Rectangle(new Point(4,-3),new Point(6,1)),true);

      // vertical half rectangle
      addTest(new Rectangle(new Point(-3,0),new Point(3,3)),
              new Rectangle(new Point(2,.5),new Point(-2,-.5)),true);

      // overlapping corners
      addTest(new Rectangle(new Point(-4,-4),new Point(1,1)),
              new Rectangle(new Point(-1,-1),new Point(4,4)),true);

      // contained
      addTest(new Rectangle(new Point(9,0),new Point(0,9)),
              new Rectangle(new Point(4,4),new Point(3,3)),true);

      // separate boxes
      addTest(new Rectangle(new Point(0,2),new Point(2,4)),
              new Rectangle(new Point(3,0),new Point(5,3)),false);

      // edge separated
      addTest(new Rectangle(new Point(0,0),new Point(1,1)),
              new Rectangle(new Point(-1,3),new Point(.5,2)),false);

      // x ranges 0..1 and 1.5..2 leave a 0.5 gap, whatever the y overlap.
      addTest(new Rectangle(new Point(0,-2),new Point(1,2)),
              new Rectangle(new Point(1.5,-1),new Point(2,1)),false);

      addTest(new Rectangle(new Point(0,0),new Point(1,1)),
              new Rectangle(new Point(.5,2),new Point(1.5,3)),false);

      // other corner
      addTest(new Rectangle(new Point(3,0),new Point(2,1)),
              new Rectangle(new Point(0,3),new Point(9,9)),false);

      addTest(new Rectangle(new Point(1,1),new Point(0,0)),
              new Rectangle(new Point(2,.5),new Point(4,4)),false);

      addTest(new Rectangle(new Point(6,0),new Point(-1,1)),
              new Rectangle(new Point(3,3),new Point(4,4)),false);

      // horiz lines
      addTest(new Rectangle(new Point(0,0),new Point(1,1)),
              new Rectangle(new Point(2,-1),new Point(3,5)),false);

      addTest(new Rectangle(new Point(-4,-4),new Point(-3,3)),
              new Rectangle(new Point(3.5,3.5),new Point(4.5,4.5)),false);

      // These boxes are separated on both axes, at x -5..-4 against 9..10.
      addTest(new Rectangle(new Point(-4,1),new Point(-5,2)),
              new Rectangle(new Point(10,-2),new Point(9,-3)),false);
      
      // concave polygon with a notch on its left side, open and closed forms
      //
      // counter clockwise from 0,0
      p1     = new Polygon(new Point[] {
                  new Point(0d,   0d),
                  new Point(0d,   2d),
                  new Point(-2d,  2d),
                  new Point(-3d,  1d),
                  new Point(-2d,  1d),
                  new Point(-3d,  0d)
                });
      p1v     = new Polygon(new Point[] {
                  new Point(0d,   0d),
                  new Point(0d,   2d),
                  new Point(-2d,  2d),
                  new Point(-3d,  1d),
                  new Point(-2d,  1d),
                  new Point(-3d,  0d),
                  new Point(0d,   0d),
              });

      // Big rectangle enclosing the polygon
      r1 = new Rectangle(new Point(-11d,-9d), new Point(9d,11d));
      // Little rectangle in the notch
      r2 = new Rectangle(new Point(-2.8,1.6), new Point(-2.6,1.8));
      // Little rectangle inside the polygon
      r3 = new Rectangle(new Point(-2.4,1.2), new Point(-2.2,1.4));
      // rectangle overlapping the notch
      r4 = new Rectangle(new Point(-1.6,2), new Point(-3,.6));
      // Little rectangle off to side slightly overlapping
      Rectangle r5 = new Rectangle(new Point( -3.4, 0.8), new Point( -2.8, 1.4));
      // Little  out of bounds rectangle on the diagonal
      Rectangle r6 = new Rectangle(new Point(-2.71, 0.69), new Point(-2.69, 0.71));
      // tight rectangle, not overlapping
      Rectangle r7 = new Rectangle(new Point(-3.3, 0.4), new Point(-2.9, 0.8));
      Rectangle r8 = new Rectangle(new Point(-2.31, 0.19), new Point(-2.29, 0.21));
      
      addTest(p1,r1,true);
      // r2's corner nearest the polygon, (-2.6,1.6), gives x - y + 4 = -0.2, outside the y = x + 4
      // edge, so the whole box is in the notch.
      addTest(p1,r2,false);
      addTest(p1,r3,true);
      addTest(p1,r4,true);
      // r5 contains the notch vertex (-3,1).
      addTest(p1,r5,true);  // overlap
      // r6's best corner (-2.69,0.69) gives x - y + 3 = -0.38, outside the lower left edge; r8's
      // corner (-2.29,0.19) gives +0.52, inside.
      addTest(p1,r6,false); // inmediate corner not overlap
      // r7's corner (-2.9,0.4) gives x - y + 3 = -0.3, still outside.
      addTest(p1,r7,false);
      addTest(p1,r8,true);
      
      addTest(p1v,r1,true);
      addTest(p1v,r2,false);
      addTest(p1v,r3,true);
      addTest(p1v,r4,true);
      addTest(p1v,r5,true);  // overlap
      addTest(p1v,r6,false); // inmediate corner not overlap
      addTest(p1v,r7,false);
      addTest(p1v,r8,true);
      
      // HH 
      p1    =    new Polygon(new Point[] {
                new Point(1,1),
                new Point(1,11),
                new Point(6,11),
                new Point(6,9),
                new Point(2,9),
                new Point(2,2),
                new Point(7,2),
                new Point(7,11),
                new Point(10,11),
                new Point(10,1)
             });
      p1v    =    new Polygon(new Point[] {
                new Point(1,1),
                new Point(1,11),
                new Point(6,11),
                new Point(6,9),
                new Point(2,9),
                new Point(2,2),
                new Point(7,2),
                new Point(7,11),
                new Point(10,11),
                new Point(10,1),
                new Point(1,1)
             });

      r1 = new Rectangle(new Point(2.5,7.5), new Point(5.5,4.5));
      
      // Same bounding box as the circle tested in this shape's hollow earlier, so the box also
      // stays clear of every inner edge.
      addTest(p1,r1,false);
      addTest(p1v,r1,false);

      
// Polygon edge tests
    
        // open polygon
        p1 = new Polygon(new Point[] {
             new Point(0d, 3d), new Point(0d,5d), new Point(5d, 0d), new Point(3d, 0d)
        });
        p2 = new Polygon(new Point[] {
             new Point(1d, -2d), new Point(-2d, 1d), new Point(-4d, 1d), new Point(1d, -4d)
        });
        
        //          closed points
        p1v = new Polygon(new Point[] {
             new Point(0d, 3d), new Point(0d,5d), new Point(5d, 0d), new Point(3d, 0d),
             new Point(0d, 3d)
        });
        p2v = new Polygon(new Point[] {
             new Point(1d, -2d), new Point(-2d, 1d), new Point(-4d, 1d), new Point(1d, -4d),
             new Point(1d, -2d)
        });
        
        // p1 fills the band 3 <= x + y <= 5 and p2 the band -3 <= x + y <= -1; no point can be in
        // both.
        addTest(p1,p2,false);
        addTest(p1,p2v,false);
        addTest(p1v,p2,false);
        addTest(p1v,p2v,false);
       
        r1 = new Rectangle(new Point(0,0), new Point(5, 5));
        r2 = new Rectangle(new Point(1,1), new Point(-4, -4));
      
        // r2's highest corner (1,1) has x + y = 2, below p1's band; r1 has x + y >= 0, above p2's
        // band.
        addTest(p1,r2,false);
        addTest(p1v,r2,false);
        addTest(r1,p2,false);
        addTest(r1,p2v,false);
        
        // two interlocking staircase polygons
        p1 = new Polygon(new Point[] {
                new Point(1d, 0d), 
                new Point(7d, 0d),
                new Point(7d, 6d),
                new Point(5d, 6d),
                new Point(5d, 4d),
                new Point(3d, 4d),
                new Point(3d, 2d),
                new Point(1d, 2d)
        });

              p2 = new Polygon(new Point[] {
                new Point(0d, 3d),
                new Point(2d,3d),
                new Point(2d, 5d),
                new Point(4d, 5d),
                new Point(4d, 7d),
                new Point(6d, 7d),
                new Point(6d, 9d),
                new Point(0d, 9d)
              });
        
        p1v = new Polygon(new Point[] {
                new Point(1d, 0d), 
                new Point(7d, 0d),
                new Point(7d, 6d),
                new Point(5d, 6d),
                new Point(5d, 4d),
                new Point(3d, 4d),
                new Point(3d, 2d),
                new Point(1d, 2d),
                new Point(1d, 0d)
        });
              p2v = new Polygon(new Point[] {
                new Point(0d, 3d),
                new Point(2d,3d),
                new Point(2d, 5d),
                new Point(4d, 5d),
                new Point(4d, 7d),
                new Point(6d, 7d),
                new Point(6d, 9d),
                new Point(0d, 9d),
                new Point(0d, 3d)
              });

        // does it intersect? No
        addTest(p1,p2,false);
        // The steps interlock with a one-unit gap, for example x 2..3 between p2's edge x = 2 and
        // p1's edge x = 3, so every open and closed combination misses.
        addTest(p1v,p2,false);
        addTest(p1,p2v,false);
        addTest(p1v,p2v,false);

        r1 = new Rectangle(new Point(0d, 1d), new Point(6d, 7d));
        r2 = new Rectangle(new Point(0d, 3d), new Point(6d, 9d));

        // r2 contains points such as (5.5,5) that lie inside p1's upper step.
        addTest(p1,r2,true);
        addTest(p1v,r2,true);
        addTest(r1,p2v,true);
        addTest(r1,p2v,true);
        
  // The runner takes each Object[] in this list as one constructor argument list.
  return tests;
  }

  /**
   * Each case is routed through addTestReal, which does the storing.
   */
  private static void addTest(Shape a, Shape b, boolean intersects)
  {
    addTestReal(a, b, intersects);
  }
    
  private static void addTestReal(Shape a, Shape b, boolean intersects)
  {
    // Stores the row as an Object[] with the boolean boxed, in the shape, shape, expected order
    // that the constructor takes.
    IntersectTest.tests.add(new Object[] { a, b, Boolean.valueOf(intersects) });
  }
}
