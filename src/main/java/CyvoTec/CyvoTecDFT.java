package CyvoTec;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * A plot of the Fourier transform (magnitude over frequency) of spectra; the popup menu can
 * switch a Hanning window on.
 */
public class CyvoTecDFT extends CyvoTecSpectrum {

    public JMenuItem checkBoxHanningWindow = new JCheckBoxMenuItem("Hanning Window");

    public CyvoTecDFT() {
        plotType = PlotType.PLOTDFT;
        plotDataType = PlotType.PLOTDFT;
        cyvoTecAxisX.eguText = "f[MHz]";
    }

    @Override
    protected void createMenuChannel() {
        super.createMenuChannel();
        // createMenuChannel runs for each popup. The one item from the field is added to each new
        // popup and keeps its check state.
        popupChannel.addSeparator();
        popupChannel.add(checkBoxHanningWindow);
    }

    @Override
    public StringBuffer getDOOCSXmlStructure() {
        return getDOOCSXmlStructure("CyvoTecDFT");
    }
}
