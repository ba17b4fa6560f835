package JalveZo;

/**
 * A case of a DOOCSSwitch shown when its condition holds: JavaScript in which $adr stands for the
 * switch's value and ${address} for the value at an address (see DOOCSParameter.evaluateDataOp),
 * e.g. "$adr &gt; 3 &amp;&amp; $adr &lt; 10".
 */
public class DOOCSIfCase extends DOOCSSwitchCase
{
    @Override
    protected String getCaseParameter()
    {
        // The name under which the condition is set and saved.
        return "condition";
    }

    @Override
    public boolean matches(String value)
    {
        // Without a condition no value matches. Only the exact result "true" matches, so "TRUE" or
        // 1 does not.
        return getDoocsCase() != null
                && "true".equals(DOOCSParameter.evaluateDataOp(value, DOOCSParameter.getBgAddress(this), getDoocsCase(), this));
    }
}
