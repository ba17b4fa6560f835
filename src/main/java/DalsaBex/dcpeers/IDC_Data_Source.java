/*
 * Read side of parameter exchange: returns a named parameter's value.
 */
package DalsaBex.dcpeers;

import java.awt.Component;

public interface IDC_Data_Source {
	
	Object getDOOCSParameter(String parameter, Component dc, Object... obtainedByToolTipText);
	
	
}
