/*
 * Maps a DOOCS data type number to a constant whose get reads one element of an EqData as a
 * double. Callers first choose the reader with retrieve(eqType) and then call get(data, index).
 * The integer-like constants read through get_int and most others through get_float, while DIFFF
 * picks one field of the composite value.
 */
package DalsaBex.dcpeers.dcpedatacons;

import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dIFFF;

/**
 * Reads a single value at a given index from DOOCS data, depending on the
 * DOOCS data type.
 */
enum _E_JDoocsReader {

	DTUnknown {
		public double get(EqData data, int doocsIndex) {
			return data.get_float(doocsIndex);
		}
	},
	DTShort {
		public double get(EqData data, int doocsIndex) {
			return data.get_int(doocsIndex);
		}
	},
	DTInteger {
		public double get(EqData data, int doocsIndex) {
			return data.get_int(doocsIndex);
		}
	},
	DTFloat {
		public double get(EqData data, int doocsIndex) {
			return data.get_float(doocsIndex);
		}
	},
	DTDouble {
		public double get(EqData data, int doocsIndex) {
			return data.get_float(doocsIndex);
		}
	},
	DTIII {
		public double get(EqData data, int doocsIndex) {
			return data.get_int(doocsIndex);
		}
	},
	DTAUSTR {
		public double get(EqData data, int doocsIndex) {
			return data.get_float(doocsIndex);
		}
	},
	DTString16 {
		public double get(EqData data, int doocsIndex) {
			return data.get_float(doocsIndex);
		}
	},
	/**
	 * Indexes 0 to 3 select i1, f1, f2 and f3 in that order, and any other index falls back to i1.
	 */
	DIFFF {
		public double get(EqData data, int doocsIndex) {
			dIFFF ifffvalue = data.get_ifff();
			if (doocsIndex == 0)
				return ifffvalue.i1_data;
			if (doocsIndex == 1)
				return ifffvalue.f1_data;
			if (doocsIndex == 2)
				return ifffvalue.f2_data;
			if (doocsIndex == 3)
				return ifffvalue.f3_data;
			return ifffvalue.i1_data;
		}
	},

	;

	abstract double get(EqData data, int doocsIndex);

	/**
	 * Numbers not listed here, including types the writer handles such as 4 or 16, map to
	 * DTUnknown, which reads through get_float.
	 */
	public static _E_JDoocsReader retrieve(int eqType) {
		switch (eqType) {
		// DOOCS data type numbers
		case 1:
		case 105:
			return _E_JDoocsReader.DTInteger;
		case 2:
		case 100:
			return _E_JDoocsReader.DTFloat;
		case 6:
		case 110:
			return _E_JDoocsReader.DTDouble;
		case 8:
		case 113:
			return _E_JDoocsReader.DTShort;
		case 103:
			return _E_JDoocsReader.DTAUSTR;
		case 5:
			return _E_JDoocsReader.DTString16;
		case 14:
			return DTIII;
		case 15:
			return DIFFF;
		}
		return _E_JDoocsReader.DTUnknown;
	}

}
