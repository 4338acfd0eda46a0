package dtv.hardware.labelprinting.config.elements;

/**
 * A rule drawn on a label: origin, length and orientation (as configured). Values default to 0.
 */
public class Line {

  private int x;
  private int y;
  private int length;
  private String orientation;

  public int getX() {
    return this.x;
  }

  public void setX(int argX) {
    this.x = argX;
  }

  public int getY() {
    return this.y;
  }

  public void setY(int argY) {
    this.y = argY;
  }

  public int getLength() {
    return this.length;
  }

  public void setLength(int argLength) {
    this.length = argLength;
  }

  public void setOrientation(String argOrientation) {
    this.orientation = argOrientation;
  }
}
