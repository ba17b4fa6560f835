package CyvoTec;

/**
 * A history plot: the values of its channels over time (X in seconds since 1970), read from the
 * properties' .HIST. While X autoscales, the time range keeps its length and ends now. A logic
 * plot shows the bits of a status register, one row a bit, named by bitNames.
 */
public class CyvoTecHist extends CyvoTecSpectrum {

    /** the names of the bits of a logic plot, from CyvoTec.utils.ReadBitNames */
    public String[] bitNames = new String[0];

    public CyvoTecHist() {
        plotType = PlotType.PLOTHIST;
        plotDataType = PlotType.PLOTHIST;
        cyvoTecAxisX.eguText = "";
        // the history colours (DOOCSChannel.colTabHist) are light, for a dark data area
        clearColor = new java.awt.Color(0, 0, 0);
        titleColor = new java.awt.Color(255, 255, 255);
        double now = System.currentTimeMillis() / 1000.0;
        // The plot starts with the last 600 s, ending when it is built.
        cyvoTecAxisX.setActMinMax(now - 600, now);
        cyvoTecAxisX.setDefaultMin(now - 600);
        cyvoTecAxisX.setDefaultMax(now);
    }

    public void setIsLogicPlot(boolean flag) {
        isLogicPlot = flag;
        // The Y ticks switch at once to, or away from, one interval per bit.
        cyvoTecAxisY.calcTicks();
    }

    @Override
    public StringBuffer getDOOCSXmlStructure() {
        return getDOOCSXmlStructure("CyvoTecHist");
    }
}
