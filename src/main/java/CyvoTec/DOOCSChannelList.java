package CyvoTec;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels of one address of a plot's address list.
 */
public class DOOCSChannelList {

    /**
     * One entry per address. A channel parameter set for the entry applies to every channel in it.
     */
    public List<DOOCSChannel> channels = new ArrayList<DOOCSChannel>();
}
