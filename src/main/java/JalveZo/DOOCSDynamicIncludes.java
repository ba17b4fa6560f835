package JalveZo;

import java.awt.Component;
import java.awt.Dimension;
import java.util.regex.Matcher;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * An include component that shows its panel file once for each name the control system lists
 * where its address holds a "*" (e.g. "FAC/DEV/*&#47;" gives one copy per location), the copies
 * one below the other, each with that name in its address.
 */
public class DOOCSDynamicIncludes extends DOOCSIncludeComponent
{
    /**
     * The copies follow the full address, so they are made anew when it changes.
     */
    @Override
    public void setFullDoocsAddress(String address)
    {
        // Compared before super stores the new address. An equal address, or null twice, keeps the
        // copies.
        boolean changed = address == null ? getFullDoocsAddress() != null : !address.equals(getFullDoocsAddress());
        super.setFullDoocsAddress(address);
        if (changed)
        {
            updateInclude();
        }
    }

    /**
     * Asks the control system for the names and makes a copy of the include file for each.
     */
    @Override
    public void updateInclude()
    {
        // Old copies go first. Without a file or a "*" in the address the component stays empty.
        removeAll();
        String address = getFullDoocsAddress();
        if (getIncludeDoocsXmlFile() != null && address != null && address.contains("*"))
        {
            // An error in the reply runs no copies.
            EqData names = new EqCall().names(new EqAdr(address));
            int y = 0;
            for (int i = 0; names.error() == 0 && i < names.array_length(); i++)
            {
                // property names are followed by their description
                String name = names.get_string_arg(i).trim().split(" ")[0];
                DOOCSIncludeComponent copy = new DOOCSIncludeComponent();
                copy.setName(name);
                add(copy);
                copy.setDoocsAddress(address.replaceFirst("\\*", Matcher.quoteReplacement(name)));
                // The copy's full address is its own address, not merged with this one's.
                copy.setFullDoocsAddress(copy.getDoocsAddress());
                copy.setIncludeDoocsXmlFile(getIncludeDoocsXmlFile());
                Dimension org = copy.getOrgSize();
                // A copy without a size of its own is 20 high. Heights 20 and 35 place copies at y
                // 0, 20 and 55.
                copy.setBounds(0, y, getWidth(), org == null ? 20 : org.height);
                // The placed bounds are the copy's initial bounds.
                copy.setInitialBounds(copy.getBounds());
                y += copy.getHeight();
            }
        }
        revalidate();
        repaint();
    }

    /**
     * The copies keep their heights and take this component's width.
     */
    @Override
    public void doLayout()
    {
        // Only widths change; the stacked positions and heights stay.
        for (Component c : getComponents())
        {
            c.setSize(getWidth(), c.getHeight());
        }
    }
}
