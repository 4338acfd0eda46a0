/*
 * Mutable holder for a font's name, id, width and height; the no-argument constructor leaves the
 * strings null and both sizes zero until the setters fill them.
 */
package dtv.hardware.labelprinting.config.elements;

public class Font {

  private String name;
  private String id;
  /**
   * Width and height take any int, including zero or negatives, since no setter checks its range.
   */
  private int width;
  private int height;

  public Font() {
  }

  public void setId(String argId) {
    this.id = argId;
  }

  public String getId() {
    return this.id;
  }

  public String getName() {
    return this.name;
  }

  public void setName(String argName) {
    this.name = argName;
  }

  public int getWidth() {
    return this.width;
  }

  public void setWidth(int argWidth) {
    this.width = argWidth;
  }

  public int getHeight() {
    return this.height;
  }

  public void setHeight(int argHeight) {
    this.height = argHeight;
  }

}
