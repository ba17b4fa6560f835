package CyvoTec;

/**
 * A math function on the data of a channel inside its selection. What is calculated is chosen by
 * the selection's MathType; DOOCSDataContainer.paintMathFct calculates and draws it.
 */
public class CyvoTecMath {
}
