package LDAP;

import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * An LDAP URL "ldap://host[:port][/dn[?...]]": host, port (389 when missing) and the entry DN.
 * getBase() gives "ldap://host:port", the JNDI provider URL that LdapClass caches contexts under.
 */
public class LdapUrl {

    private String host;
    private int port;
    private String dn;

    /**
     * Parses a URL as found in referrals. The DN is %-decoded and anything from '?' on is dropped;
     * a URL without a DN gives "".
     */
    public LdapUrl(String url) throws MalformedURLException {
        if (url == null || !url.toLowerCase().startsWith("ldap://"))
            throw new MalformedURLException("not an ldap URL: " + url);
        String rest = url.substring(7);
        int slash = rest.indexOf('/');
        String hostport = (slash < 0 ? rest : rest.substring(0, slash));
        dn = (slash < 0 ? "" : rest.substring(slash + 1));
        // Everything from '?' on (attributes, scope, filter) is dropped.
        if (dn.indexOf('?') >= 0)
            dn = dn.substring(0, dn.indexOf('?'));
        // URLDecoder turns '+' into a space; escaping it first keeps a literal plus, so "cn=a+b"
        // stays "cn=a+b" while "o=A%2CB" becomes "o=A,B".
        dn = URLDecoder.decode(dn.replace("+", "%2B"), StandardCharsets.UTF_8);
        int colon = hostport.lastIndexOf(':');
        host = (colon < 0 ? hostport : hostport.substring(0, colon));
        try {
            port = (colon < 0 ? 389 : Integer.parseInt(hostport.substring(colon + 1)));
        } catch (NumberFormatException e) {
            throw new MalformedURLException("bad port in " + url);
        }
        if (host.length() == 0)
            throw new MalformedURLException("no host in " + url);
    }

    /**
     * Nothing is checked; a null DN shows as "" in getUrlString.
     */
    public LdapUrl(String host, int port, String dn) {
        this.host = host;
        this.port = port;
        this.dn = dn;
    }

    public String getBase() {
        return "ldap://" + host + ":" + port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getDN() {
        return dn;
    }

    public void setDN(String dn) {
        this.dn = dn;
    }

    public String getUrlString() {
        return getBase() + "/" + (dn != null ? dn : "");
    }
}
