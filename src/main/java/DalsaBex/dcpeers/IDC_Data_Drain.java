/*
 * Write side of parameter exchange: sets a named parameter from text.
 */
package DalsaBex.dcpeers;

import java.awt.Component;

public interface IDC_Data_Drain {
	
	void setDOOCSParameter(String parameter, String value, Component dc);
}
