/*
 * Climbs the parent chain recursively and returns the outermost ancestor, the component itself
 * when it has no parent, or null for null input.
 */
package DalsaBex.dcutil.dcswingutil;

import java.awt.Component;
import java.awt.Container;

public class DCSwingUtil {

	public static Component getTopComponent(final Component subCmp) {
		return subCmp == null ? null : getTopComponent(subCmp, subCmp.getParent());
	}

	private static Component getTopComponent(Component subCmp, Container parent) {
		return parent == null || parent == subCmp ? subCmp : getTopComponent(parent, parent.getParent()); 
	}

}
