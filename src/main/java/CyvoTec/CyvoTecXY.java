package CyvoTec;

/**
 * An XY plot: its channels' values (Y) over those of its reference channel refAdr (X). For
 * scalar properties the pairs come from their histories within the plot's time range, which
 * follows the time now while autoScaleXYtimeRange is set; spectra are paired sample by sample,
 * x/y arrays are drawn as they are.
 */
public class CyvoTecXY extends CyvoTecSpectrum {

    public CyvoTecXY() {
        plotType = PlotType.PLOTXY;
        plotDataType = PlotType.PLOTXY;
        cyvoTecAxisX.eguText = "";
        // X follows the time now from the start.
        autoScaleXYtimeRange = true;
        double now = System.currentTimeMillis() / 1000.0;
        setTimeRangeFrom(now - 600);
        // This is set after From: From alone left the duration unset, because To was still 0.
        setTimeRangeTo(now);
    }

    @Override
    public StringBuffer getDOOCSXmlStructure() {
        return getDOOCSXmlStructure("CyvoTecXY");
    }
}
