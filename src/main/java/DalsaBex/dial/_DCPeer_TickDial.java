package DalsaBex.dial;

import DalsaBex.dcpeers.DCPeer_Basic_Numeric;
import DalsaBex.dcpeers.dcpedatacons.ADCPE_DataCon_DataHolder_Number;
import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon;
import DalsaBex.dcpeers.dcpedatacons.DCPE_DataCon_DataHolder_Number_JDoocs;

/**
 * Peer for the tick dial: it pairs a numeric data connection with one _DCPE_TickDial element and
 * keeps a typed reference to that element.
 */
class _DCPeer_TickDial extends DCPeer_Basic_Numeric {
	private final _DCPE_TickDial peTickDial;

	/**
	 * Creates a {@link _DCPeer_TickDial} that uses a {@link DCPE_DataCon_DataHolder_Number_JDoocs}.
	 */
	public static _DCPeer_TickDial create() {
		return create( new DCPE_DataCon_DataHolder_Number_JDoocs() );
	}

	/**
	 * Creates a {@link _DCPeer_TickDial} that uses the specified
	 * {@link ADCPE_DataCon_DataHolder_Number}.
	 */
	public static _DCPeer_TickDial create( final ADCPE_DataCon_DataHolder_Number peDataCon ) {
		return new _DCPeer_TickDial( peDataCon, new _DCPE_TickDial( ) );
	}

	//*** private ******************************************************************************


	/**
	 * Creates a peer with the given data connection and tick dial element,
	 * and hands the tooltip manager to the tick dial element.
	 */
	private _DCPeer_TickDial( final DCPE_DataCon peDataCon, final _DCPE_TickDial peTickDial ) {
		super( peDataCon, peTickDial );
		this.peTickDial = peTickDial;

		// This runs after super() has returned, so the tooltip manager from the base class exists
		// by the time the tick dial element receives it.
		getPeTickDial().setDcttm( getDCToolTipManager() );
	}

	public _DCPE_TickDial getPeTickDial() { return peTickDial; }

	@Override
	public void setDnDText( final String txt ) {
		setFullDoocsAddress( txt );
	}

	@Override
	public String getDnDText() {
		return getFullDoocsAddress();
	}
}
