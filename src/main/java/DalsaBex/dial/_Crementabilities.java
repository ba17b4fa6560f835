package DalsaBex.dial;

/**
 * Which characters of a ranged double can be incremented or decremented now; taken once at
 * construction, so later changes of the number are not seen.
 */
class _Crementabilities {

	private final boolean[] active;

	_Crementabilities(_ARangedDouble rd) {
		final _ARangedDouble.Strings strings = rd.toStrings();
		active = new boolean[strings.sValue.length()];
		for (int i = 0; i < active.length; i++) {
			// A character counts when it can move either way within the range now; characters with
			// only disabled ticks do not count.
			active[i] = strings.sIncsEnabled.charAt(i) != ' ' || strings.sDecsEnabled.charAt(i) != ' ';
		}
	}

	private boolean isActive(int iChar) {
		return 0 <= iChar && iChar < active.length && active[iChar];
	}

	/**
	 * @return the next index after {pos} in the direction of {by} whose character can change, or
	 *         the first index outside 0..nChars-1 in that direction when there is none
	 */
	int nextActiveICharWithInc(int pos, int by) {
		int iChar = pos + by;
		// by must not be 0. For example, with active = [F,T,F,F,T], pos 1 and by 1 give 4, while
		// pos 4 and by 1 give 5.
		while (0 <= iChar && iChar < active.length && !active[iChar]) {
			iChar += by;
		}
		return iChar;
	}

	/**
	 * @return the index closest to {iChar} whose character can change; at equal distance the left
	 *         one when {hasLeftBias}, else the right one; {iChar} itself when no character can
	 *         change
	 */
	int closestValidIcharSoftly(int iChar, boolean hasLeftBias) {
		final int first = hasLeftBias ? -1 : 1;
		// At each distance d the preferred side is tried first, until both sides leave the array.
		// With active characters at 1 and 3 and iChar 2, left bias gives 1 and right bias gives 3.
		for (int d = 0; iChar - d >= 0 || iChar + d < active.length; d++) {
			if (isActive(iChar + first * d))
				return iChar + first * d;
			if (isActive(iChar - first * d))
				return iChar - first * d;
		}
		return iChar;
	}
}
