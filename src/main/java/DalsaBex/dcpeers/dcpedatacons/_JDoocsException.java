/*
 * A checked exception holding only a message, thrown when a DOOCS call reports an error.
 */
package DalsaBex.dcpeers.dcpedatacons;

@SuppressWarnings("serial")
class _JDoocsException extends Exception {

	_JDoocsException(String message) {
		super(message);
	}

}
