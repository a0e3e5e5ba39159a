/*
 * Stand-in for the query-language (PGQL) library's 2D point value, which is outside code that is not available here.
 * Holds x and y; read from and written to JSON as {"x":..,"y":..}.
 */
package oracle.pgql.lang.spatial;

/**
 * A point in the plane, the value of a PGQL spatial column or bind variable.
 */
public class Point2D {

  private double x;

  private double y;

  private Point2D() {
    // for JSON readers
  }

  public Point2D(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  @Override
  public String toString() {
    return "POINT(" + x + " " + y + ")";
  }
}
