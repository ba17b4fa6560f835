package DalsaBex.dcpeers;

/**
 * extra elements just go as further args into the DCPeer constructor
 */
public interface DCPeerElementExtra extends DCPeerElement {

}
