/*
 * String entry under the key "Name", set by lifecycle and test messages.
 */
package dalriTia.appadmin;

final class _NameEntry extends _StringEntry {
	static final String _KEY = "Name";

	_NameEntry(String name) {
		super(_KEY, name);
	}
}
