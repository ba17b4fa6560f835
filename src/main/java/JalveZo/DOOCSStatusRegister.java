/*
 * Shows the low doocsBits bits of the last integer read and lets a click flip one of them. The
 * shared monitor that DOOCSControl.super.connect starts delivers each read to dataCallback, which
 * stores it in value and repaints. paintComponent splits the height into equal rows, one per bit.
 * The click handler maps the click's y position to the same rows, writes value with that bit
 * flipped, and changes the local value only if the write reported no error.
 */
package JalveZo;

import CyvoTec.utils.ReadBitNames;

import editor.jddd;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.UIManager;

import ttf.doocs.clnt.EqData;

/**
 * The bits of a status word, one row each from bit 0 down: a lamp in onColor for a set bit
 * (offColor else) and the bit's name (from the bit-name files ReadBitNames finds, "# n" without).
 * When editable, a click on a bit in run mode toggles it at the address.
 */
public class DOOCSStatusRegister extends JComponent implements DOOCSControl
{
    private final Values values = new Values();
    private int doocsBits = 8;
    private Color doocsOnColor = Color.GREEN;
    private Color doocsOffColor = Color.GRAY;
    private boolean doocsEditable = false;
    private boolean doocsEnablePlot = false;
    private String[] bitNames = new String[0];
    /**
     * Last word read successfully. It starts at 0, so every lamp is off until the first good read.
     */
    private int value = 0;

    public DOOCSStatusRegister()
    {
        setFont(UIManager.getFont("Label.font"));
        setSize(120, 160);
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // isMetaDown is true for right-button clicks, so only other buttons toggle a bit.
                if (isRunMode() && doocsEditable && !e.isMetaDown())
                {
                    // This uses the same row division as paintComponent. With a height of 160 and
                    // 8 bits, a click at y = 45 gives 45 * 8 / 160 = 2, so it hits bit 2. Math.max
                    // guards against a height of zero.
                    int bit = e.getY() * doocsBits / Math.max(1, getHeight());
                    EqData data = new EqData();
                    // XOR with a single-bit mask flips only the clicked bit and sends the whole
                    // word.
                    data.set(value ^ (1 << bit));
                    write(getFullDoocsAddress(), data);
                    // On a failed write the local value is left alone, so the lamps keep showing
                    // the last state read.
                    if (getErrorMessage() == null)
                    {
                        value ^= 1 << bit;
                        repaint();
                    }
                }
            }
        });
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public Values values()
    {
        return values;
    }

    public boolean getDoocsEditable()
    {
        return doocsEditable;
    }

    public boolean getDoocsEnablePlot()
    {
        return doocsEnablePlot;
    }

    @Override
    public void connect()
    {
        if (isRunMode() && getFullDoocsAddress() != null)
        {
            // Bit names are loaded before the monitor starts, so labels are in place when values
            // arrive.
            bitNames = ReadBitNames.readBitNames(getFullDoocsAddress(), this);
        }
        DOOCSControl.super.connect();
    }

    @Override
    public void dataCallback(EqData data, Object userData)
    {
        if (received(data))
        {
            // A failed read keeps the previous value, though the component still repaints.
            value = data.get_int();
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        // Row height is the integer share of the height. With 160 and 8 bits a row is 20 pixels
        // and a lamp 16, and bit i's lamp starts at i * 20 + 2.
        int row = getHeight() / Math.max(1, doocsBits);
        int lamp = Math.max(2, row - 4);
        g.setFont(getFont());
        for (int i = 0; i < doocsBits; i++)
        {
            int y = i * row + (row - lamp) / 2;
            g.setColor((value & (1 << i)) != 0 ? doocsOnColor : doocsOffColor);
            g.fillRect(2, y, lamp, lamp);
            g.setColor(Color.BLACK);
            g.drawRect(2, y, lamp, lamp);
            // Bits beyond the names that were read are labelled from ReadBitNames.preDefBits.
            String name = i < bitNames.length ? bitNames[i] : ReadBitNames.preDefBits[i];
            g.drawString(name, lamp + 6, y + lamp - 1);
        }
    }

    @Override
    public DOOCSParameter[] getOwnParameterList()
    {
        DOOCSParameter[] parameters =
        {
            new DOOCSParameter("bits", jddd.ParameterTypes.INTEGER, jddd.Levels.NORMAL, "number of bits shown, 1 to 32"),
            new DOOCSParameter("onColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("offColor", jddd.ParameterTypes.COLOR, jddd.Levels.NORMAL),
            new DOOCSParameter("editable", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL, "a click toggles a bit"),
            new DOOCSParameter("enablePlot", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL),
            new DOOCSParameter("updateTime", jddd.ParameterTypes.FLOAT, jddd.Levels.EXPERT)
        };
        return parameters;
    }

    @Override
    public boolean setOwnParameter(String parameter, String value)
    {
        if (parameter.equalsIgnoreCase("bits"))
        {
            // The count is clamped to 1..32 so every 1 << i stays within an int; "40" becomes 32
            // and "0" becomes 1.
            doocsBits = Math.max(1, Math.min(32, Integer.parseInt(value.trim())));
        } else if (parameter.equalsIgnoreCase("onColor"))
        {
            doocsOnColor = DOOCSParameter.convertToColor(value);
        } else if (parameter.equalsIgnoreCase("offColor"))
        {
            doocsOffColor = DOOCSParameter.convertToColor(value);
        } else if (parameter.equalsIgnoreCase("editable"))
        {
            doocsEditable = Boolean.parseBoolean(value);
        } else if (parameter.equalsIgnoreCase("enablePlot"))
        {
            doocsEnablePlot = Boolean.parseBoolean(value);
        } else
        {
            return false;
        }
        return true;
    }

    @Override
    public Object getOwnParameter(String parameter)
    {
        if (parameter.equalsIgnoreCase("bits")) return doocsBits;
        if (parameter.equalsIgnoreCase("onColor")) return DOOCSParameter.getDoocsColor(doocsOnColor);
        if (parameter.equalsIgnoreCase("offColor")) return DOOCSParameter.getDoocsColor(doocsOffColor);
        if (parameter.equalsIgnoreCase("editable")) return doocsEditable;
        if (parameter.equalsIgnoreCase("enablePlot")) return doocsEnablePlot;
        return null;
    }
}
