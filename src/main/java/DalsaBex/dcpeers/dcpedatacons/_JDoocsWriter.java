/*
 * Writes one textual value to a DOOCS address in three steps: a get learns the type and current
 * contents, the value is placed into an outgoing EqData according to that type, and a set sends
 * it. For composite types only the indexed field changes, and the others keep the values just
 * read. Errors reported by DOOCS become _JDoocsException, and unparseable numbers surface as
 * NumberFormatException. A "no permission" reply opens a dialog once, and the next reply that is
 * not a denial re-arms it.
 */
package DalsaBex.dcpeers.dcpedatacons;

import JalveZo.ShowException;

import DalsaBex.dial.DalsaBex_2;

import java.awt.Component;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dIFFF;
import ttf.doocs.clnt.dIIII;

import xmlparser.IntegerParser;

/**
 * Writes single values to DOOCS addresses.
 */
class _JDoocsWriter {

	/**
	 * Reads the current data to learn its type, then writes the value; throws
	 * a _JDoocsException if reading or writing reports an error.
	 */
	static void sendData(EqAdr ea, String doocsValue, int doocsIndex)
			throws _JDoocsException, NumberFormatException {
		// A null value returns before any read, so nothing is sent.
		if (doocsValue == null)
			return;
		EqCall eq = new EqCall();
		EqData ed = new EqData();
		// The value to send goes in ed, while data receives first the read result and then the
		// status of the set, so the checks after the set concern the write.
		EqData data = new EqData();
		eq.get(ea, ed, data);// read current value and type
		// Read error code 2 resets data and forces type 1, so the value is sent through the
		// integer branch.
		if (data.error() == 2)
			tineWriteOnlyValueGetsDataTypeInt(data);
		if (data.error() != 0) {
			throw new _JDoocsException(
					_JDoocsWriter.class.getSimpleName() + ".send(" + ea + ", "
							+ doocsValue + ")"
							+ " resulted in a data.error() = "
							+ data.error()
							+ " with data.get_string_arg() = \""
							+ data.get_string_arg() + "\"");
		}
		// Type 0 is replaced by 4, which sends the value through the set_bool branch, parsed as an
		// integer.
		if (data.type() == 0)
			data.set_type(4);
		setEdToDoocsValue(ed, doocsValue, data, doocsIndex);
		eq.set(ea, ed, data);
		{
			String errMsg = data.get_string_arg();
			// This runs before the error check so the dialog can appear even though an exception
			// follows.
			handleNoPermission(errMsg);
		}
		if (data.error() != 0) {
			throw new _JDoocsException(data.get_string_arg() + " in:"
					+ _JDoocsWriter.class.getSimpleName() + ".send(" + ea
					+ ", " + doocsValue + ")"
					+ " resulted in a data.error() = " + data.error());
		}
	}

	/**
	 * Shared by all calls; any reply that is not a denial clears it, so the next denial shows the
	 * dialog again.
	 */
	private static volatile boolean exceptionIsShown = false;

	private static void handleNoPermission(String errorMessage) {
		if (errorMessage == null
				|| !errorMessage.equalsIgnoreCase("no permission")) {
			exceptionIsShown = false;
			return;
		}
		if (exceptionIsShown)
			return;
		exceptionIsShown = true;
		Component parentComponent = null;
		String title = DalsaBex_2.class.getSimpleName();
		String msg = System.getProperty("user.name") + ": " + errorMessage;
		new ShowException(parentComponent, title, msg);
	}

	/**
	 * Workaround for write-only values: their data type is treated as int,
	 * otherwise nothing would be set.
	 * 
	 * @param data
	 */
	private static void tineWriteOnlyValueGetsDataTypeInt(EqData data) {
		data.init();
		data.set_type(1);
	}

	private static void setEdToDoocsValue(EqData ed, String doocsValue,
			EqData data, int doocsIndex) {
		// DOOCS data type numbers
		switch (data.type()) {
		/*
		 * ###############simple properties.................
		 */
		case 1:
		case 8:
			// The text is parsed as a float and rounded; for example, "2.6" is sent as 3.
			ed.set(Math.round(Float.parseFloat(doocsValue)));
			break;
		case 2:
		case 6:
		case 100:
		case 110:
			ed.allocate_array(data.type(), 1, 0);
			ed.set(Float.parseFloat(doocsValue));
			break;
		case 4:
			ed.set_bool(IntegerParser.parseInt(doocsValue));
			break;
		case 5:
		case 16:
		case 7:
		case 3:
		case 103:
			ed.allocate_array(data.type(), 1, 0);
			ed.set_from_string(doocsValue);
			break;
		/*
		 * ###############complex properties.................
		 */
		case 105:
		case 111:
		case 113:
			ed.allocate_array(data.type(), 1, 0);
			ed.set(Math.round(Float.parseFloat(doocsValue)));
			break;
		case 14:
			// The current four values are read back and only the indexed slot is replaced; an
			// index outside 0 to 3 resends the old values unchanged.
			dIIII iiiiValue = data.get_iiii(); // old values
			int iVal = Math.round(Float.parseFloat(doocsValue));
			if (doocsIndex == 0)
				iiiiValue.i1_data = iVal;
			if (doocsIndex == 1)
				iiiiValue.i2_data = iVal;
			if (doocsIndex == 2)
				iiiiValue.i3_data = iVal;
			if (doocsIndex == 3)
				iiiiValue.i4_data = iVal;
			ed.set(iiiiValue);
			break;
		case 15:
			dIFFF ifffvalue = data.get_ifff(); // old values
			if (doocsIndex == 0)
				ifffvalue.i1_data = Math.round(Float.parseFloat(doocsValue));
			if (doocsIndex == 1)
				ifffvalue.f1_data = Float.parseFloat(doocsValue);
			if (doocsIndex == 2)
				ifffvalue.f2_data = Float.parseFloat(doocsValue);
			if (doocsIndex == 3)
				ifffvalue.f3_data = Float.parseFloat(doocsValue);
			ed.set(ifffvalue);
			break;
		// For an unhandled type a dialog is shown, ed stays unset, and sendData still goes on to
		// call set.
		default:
			new ShowException(
					null,
					_JDoocsWriter.class.getSimpleName(),
					"to Anna or Bernd : insert new Data type " + data.type()
							+ " in " + _JDoocsWriter.class.getSimpleName());
		}
	}

}
