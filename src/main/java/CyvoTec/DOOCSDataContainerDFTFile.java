package CyvoTec;

import java.awt.Point;

//does nothing beside there is now a data container with a file in the name.
public class DOOCSDataContainerDFTFile extends DOOCSDataContainerDFT {

  /**
   * Behaves exactly like the parent; only pt is replaced with a fresh Point.
   */
  public DOOCSDataContainerDFTFile(DOOCSChannel ch) {
    super(ch);
    pt = new Point();
  }


}
