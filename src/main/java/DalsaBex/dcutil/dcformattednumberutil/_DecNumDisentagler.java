/*
 * Splits a formatted decimal string into nine ordered parts (mantissa sign, blanks, left digits,
 * separator, right digits, exponent mark, exponent sign, exponent blanks and exponent digits) and
 * rewrites them into one canonical spelling. The constructor consumes the string greedily, part by
 * part, and normalizes once. normalizedTo then widens this instance to match other strings and
 * normalizes again with a minimum width. toString joins the parts in enum order, so Part's order
 * is the output order.
 */
package DalsaBex.dcutil.dcformattednumberutil;

import java.util.Arrays;

final class _DecNumDisentagler {
	enum Part {
		MantissaSign, MantissaBlank, MantissaDigLeft, Separator, MantissaDigRight, Exponent, ExponentSign, ExponentBlank, ExponentDigits
	}

	/**
	 * Character classes used as predicates by the parser and by _DecNumConverter's stepping. '#'
	 * counts as a blank, so DecimalFormat patterns parse like numbers.
	 */
	enum __EIsA {
		Plus {
			@Override
			boolean isA(final char c) {
				return c == '+';
			}
		},
		Minus {
			@Override
			boolean isA(final char c) {
				return c == '-';
			}
		},
		Blank {
			@Override
			boolean isA(final char c) {
				return c == ' ' || c == '#';
			}
		},
		Separator {
			@Override
			boolean isA(final char c) {
				return c == '.' || c == ',';
			}
		},
		Exponent {
			@Override
			boolean isA(final char c) {
				return c == 'e' || c == 'E';
			}
		},
		Digit {
			@Override
			boolean isA(final char c) {
				return '0' <= c && c <= '9';
			}
		},
		Sign {
			@Override
			boolean isA(final char c) {
				return Plus.isA(c) || Minus.isA(c);
			}
		},
		DigitOrBlank {
			@Override
			boolean isA(final char c) {
				return Digit.isA(c) || Blank.isA(c);
			}
		},
		DigitOrBlankOrSign {
			@Override
			boolean isA(final char c) {
				return Digit.isA(c) || Blank.isA(c) || Sign.isA(c);
			}
		},
		AnyChar {
			@Override
			boolean isA(final char c) {
				return true;
			}
		};
		abstract boolean isA(final char c);
	}

	private final String[] parts = new String[Part.values().length];

	/**
	 * For example, "-012.5E-03" splits into "-", "", "012", ".", "5", "E", "-", "", "03" and
	 * normalizes to "- 12.5E- 3". Parsing stops at the first character that fits no expected part,
	 * and the rest is dropped. Null or empty input leaves every part empty.
	 */
	public _DecNumDisentagler(final String sDecNum) {
		Arrays.fill(parts, "");
		if (sDecNum == null || sDecNum.isEmpty())
			return;
		final StringBuilder sb = new StringBuilder(sDecNum);
		handle(sb, Part.MantissaSign, __EIsA.Sign);
		handle(sb, Part.MantissaBlank, __EIsA.Blank);
		handle(sb, Part.MantissaDigLeft, __EIsA.Digit);
		if (handle(sb, Part.Separator, __EIsA.Separator))
			handle(sb, Part.MantissaDigRight, __EIsA.Digit);
		if (handle(sb, Part.Exponent, __EIsA.Exponent)) {
			handle(sb, Part.ExponentSign, __EIsA.Sign);
			handle(sb, Part.ExponentBlank, __EIsA.Blank);
			handle(sb, Part.ExponentDigits, __EIsA.Digit);
		}
		normalize(0);
	}

	private void set(final Part prt, final String s) {
		parts[prt.ordinal()] = s;
	}

	private void prePend(final Part part, final String prefix) {
		set(part, prefix + get(part));
	}

	private void append(final Part prt, final char charAt) {
		parts[prt.ordinal()] = new StringBuilder().append(parts[prt.ordinal()]).append(charAt).toString();
	}

	public String get(final Part part) {
		return parts[part.ordinal()];
	}

	private boolean hasEntry(final Part part) {
		return !get(part).isEmpty();
	}

	/**
	 * Moves the leading run of matching characters into the part; the returned flag gates parsing
	 * of the fraction digits and of the exponent.
	 */
	private boolean handle(final StringBuilder sb, final Part part, final __EIsA predicator) {
		while (sb.length() > 0 && predicator.isA(sb.charAt(0))) {
			append(part, sb.charAt(0));
			sb.deleteCharAt(0);
		}
		return !get(part).isEmpty();
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	private void normalize(final int minNumberOfDigitsBeforeSeparator) {
		normalizeMantissa(minNumberOfDigitsBeforeSeparator);
		normalizeExponent();
	}

	/**
	 * The separator is written as '.' only when fraction digits exist. Leading zeros become
	 * blanks, and one digit is kept only when there is no fraction, so "0.5" turns into " .5"
	 * while "007" becomes "  7".
	 */
	private void normalizeMantissa(final int minNumberOfDigitsBeforeSeparator) {
		set(Part.Separator, hasEntry(Part.MantissaDigRight) ? "." : "");
		final int nDigitLeftRequired = hasEntry(Part.MantissaDigRight) ? 0 : 1;
		moveLeading0sToBlankExcept(Part.MantissaDigLeft, Part.MantissaBlank, nDigitLeftRequired);
		// When no digit survives, as for a lone "-", a single '0' is written and one blank is
		// removed, so the width stays the same.
		if (!hasEntry(Part.MantissaDigLeft) && !hasEntry(Part.MantissaDigRight)) {
			set(Part.MantissaDigLeft, "0");
			final String blank = get(Part.MantissaBlank);
			if (!blank.isEmpty())
				set(Part.MantissaBlank, blank.substring(1));
		}
		while (getActualNumberOfDigitsBeforeSeparator() < minNumberOfDigitsBeforeSeparator)
			prePend(Part.MantissaDigLeft, " ");
	}

	private int getActualNumberOfDigitsBeforeSeparator() {
		return get(Part.MantissaBlank).length() + get(Part.MantissaDigLeft).length();
	}

	private void moveLeading0sToBlankExcept(final Part partDigit, final Part partBlank, final int nDigitLeftRequired) {
		while (true) {
			final String digLeft = get(partDigit);
			if (digLeft.length() <= nDigitLeftRequired || !digLeft.startsWith("0"))
				return;
			set(partDigit, digLeft.substring(1));
			set(partBlank, get(partBlank) + " ");
		}
	}

	/**
	 * Any exponent part completes the exponent: the mark becomes "E", the sign defaults to "+",
	 * the digits default to "0", and leading exponent zeros turn into blanks with one digit kept.
	 */
	private void normalizeExponent() {
		final boolean hasExponentInfo = hasEntry(Part.Exponent) || hasEntry(Part.ExponentSign) || hasEntry(Part.ExponentBlank)
				|| hasEntry(Part.ExponentDigits);
		if (!hasExponentInfo)
			return;
		set(Part.Exponent, "E");
		if (!hasEntry(Part.ExponentSign)) {
			set(Part.ExponentSign, "+");
		}
		if (!hasEntry(Part.ExponentDigits)) {
			set(Part.ExponentDigits, "0");
		} else {
			moveLeading0sToBlankExcept(Part.ExponentDigits, Part.ExponentBlank, 1);
		}
	}

	/**
	 * Normalization runs after alignment because alignment may add a separator or a lowercase "e"
	 * that only normalize settles.
	 */
	public void normalizedTo(final int minNumberOfDigitsBeforeSeparator, final String... sTos) {
		normalizedTo(createDisentangler(sTos));
		normalize(minNumberOfDigitsBeforeSeparator);
	}

	private _DecNumDisentagler[] createDisentangler(final String... sTos) {
		final _DecNumDisentagler[] dTos = new _DecNumDisentagler[sTos.length];
		for (int i = 0; i < dTos.length; i++) {
			dTos[i] = new _DecNumDisentagler(sTos[i]);
		}
		return dTos;
	}

	private void normalizedTo(final _DecNumDisentagler... dTos) {
		for (_DecNumDisentagler other : dTos)
			normalizedTo(other);
	}

	/**
	 * Parts only grow here. For example, the value "5" aligned to "-12.50" gains sign "+", one
	 * leading blank and fraction "00", and becomes "+ 5.00".
	 */
	private void normalizedTo(final _DecNumDisentagler other) {
		addPartIfMissing(Part.MantissaSign, "+", other);
		addPartIfMissing(Part.Separator, ".", other);
		ensureEnoughLeadingBlanks(Part.MantissaBlank, Part.MantissaDigLeft, other);
		ensureEnoughTrailing(Part.MantissaDigRight, '0', other);
		addPartIfMissing(Part.ExponentSign, "+", other);
		addPartIfMissing(Part.Exponent, "e", other);
		addPartIfMissing(Part.ExponentDigits, "0", other);
		ensureEnoughLeadingBlanks(Part.ExponentBlank, Part.ExponentDigits, other);
	}

	private void ensureEnoughLeadingBlanks(final Part pBlank, final Part pDigit, final _DecNumDisentagler other) {
		// Blanks and digits are measured together, so a shorter number gets leading blanks rather
		// than zeros.
		int missingBlanks = other.get(pBlank).length() + other.get(pDigit).length() - (get(pBlank).length() + get(pDigit).length());
		while (missingBlanks-- > 0)
			prePend(pBlank, " ");
	}

	private void ensureEnoughTrailing(final Part part, final char c, final _DecNumDisentagler other) {
		int nMissing = other.get(part).length() - get(part).length();
		while (nMissing-- > 0)
			append(part, c);
	}

	private void addPartIfMissing(final Part part, final String addend, final _DecNumDisentagler other) {
		if (other.hasEntry(part) && !hasEntry(part))
			set(part, addend);
	}
}
