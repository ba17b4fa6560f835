/*
 * Single type combining the read and write parameter interfaces.
 */
package DalsaBex.dcpeers;

public interface IDC_Data_Exchange extends IDC_Data_Drain, IDC_Data_Source {
	
}
