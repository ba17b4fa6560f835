/*
 * Gives the directory tree its LDAP access through JNDI. It opens a context per server base URL
 * and caches it, then lists, searches, adds, modifies and deletes entries built from EnsTreeNode
 * fields. Settings live in env: defaults are written on each connect, and a properties file or a
 * password can be supplied. setDefaults then chooses between a manager-DN bind and an anonymous
 * one. The entry and search operations call connect(url) first, which also stores the returned
 * context in the static ctx; getName and getRealName read that ctx afterwards. Failures are
 * printed, and most also raise an error dialog.
 */
package LDAP;

import JalveZo.DOOCSParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ReferralException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.swing.JOptionPane;

public class LdapClass {

  /**
   * Mixes JNDI keys with plain keys: host, port, basedn, managerdn and password.
   */
  private Properties env;
  /**
   * Static, so it is shared by every instance; it holds the context from the most recent connect,
   * or null after a failed one.
   */
  private static DirContext ctx;
  /**
   * Per-instance cache keyed by base URL. A cache hit skips building a new context, so a cached
   * context keeps the bind it was opened with until disconnect clears the table.
   */
  private Hashtable<String, DirContext> connections = new Hashtable<String, DirContext>();   // Map<url_string, context>

  /**
   * Attributes requested by list. arg2 differs only in using "dev" for "device" and in adding
   * "numsubordinates"; it is used for the two host names tested in list.
   */
  private String[] arg = {"facility", "device", "location", "property", "server-mask", "lib-prog", "protocol", "hassubordinates"};
  private String[] arg2 = {"facility", "dev", "location", "property", "server-mask", "lib-prog", "protocol", "hassubordinates", "numsubordinates"};

  public LdapClass() {
    env = new Properties();
  }

  /**
   * Overwrites host, port, basedn, managerdn and the provider settings on every connect, including
   * values loaded by loadPropFile. Other keys such as password stay.
   */
  public void putDefaultEnv()
  {
      env.put("host", DEFAULT_HOST);
      env.put("port", DEFAULT_PORT);
      env.put("basedn", "o=EnsTest");
      env.put("managerdn", "cn=Directory Manager");

        env.put(Context.INITIAL_CONTEXT_FACTORY, DEFAULT_CTX);
        env.put(Context.PROVIDER_URL, DEFAULT_LdapUrl);
  }

  /**
   * putDefaultEnv must run before setDefaults, because setDefaults reads managerdn from env. On a
   * NamingException, ctx stays null from the cache miss, so the caller gets null.
   */
  public DirContext connect() {

     putDefaultEnv();    //connect to the default host if no parameters are passed

        setDefaults();
        try {
            ctx = connections.get(DEFAULT_LdapUrl);
            if (ctx != null)
                return ctx;
            ctx = new InitialDirContext(env);              // Create the initial context
            connections.put(DEFAULT_LdapUrl, ctx);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, e.toString(), "NamingException occured",
                    JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return ctx;
  }

    public DirContext connect(LdapUrl url) {

        putDefaultEnv();

        setDefaults();
        // The base URL serves as both the provider URL and the cache key; host, port and basedn
        // are then replaced with the URL's own values.
        String urlbase = url.getBase();
        env.put(Context.PROVIDER_URL, urlbase);
        env.put("host", url.getHost());
        env.put("port", url.getPort());
        env.put("basedn", url.getDN());

        try {
            ctx = connections.get(urlbase);
            if (ctx != null) {
                return ctx;
            }
            ctx = new InitialDirContext(env);              // Create the initial context
            connections.put(urlbase, ctx);
        } catch (NamingException e) {
            JOptionPane.showMessageDialog(null, "Connection failed: " + e.toString(), "NamingException occured",
                                          JOptionPane.ERROR_MESSAGE);
            System.err.println(e);
        }
        return ctx;
     }

  /**
   * Returns true only when url's base equals the provider URL last put into env and ctx is null;
   * any other base yields false.
   */
  public boolean connectionFailed(LdapUrl url)
  {
    //connection failed when the context for the current provider url is null
     String urlbase = url.getBase();
     if (urlbase.equals(env.getProperty(Context.PROVIDER_URL)))
       if(ctx==null)
         return true;
     return false;
  }

  /**
   * Closes only the context held in ctx, then empties the cache so the next connect builds fresh
   * contexts. Returns true even when close fails.
   */
  public boolean disconnect() {
    try {
      if (ctx != null)
        ctx.close();
    } catch (NamingException e) {
      JOptionPane.showMessageDialog(null, "Disconnect failed, reason: " + e.toString(),
          "NamingException occured", JOptionPane.ERROR_MESSAGE);
      System.out.println("Disconnect failed, reason: " + e);
    }
    connections.clear();
    return true;
  }

    /**
     * Splits each line at its first '=' and lowercases and trims the key. For example, "LDAP.Host
     * = a=b" stores "ldap.host" mapped to "a=b". Lines without '=' are skipped, and null is
     * returned when no valid line is found.
     */
    public java.util.Properties readProperties(java.io.BufferedReader r) throws java.io.IOException  {
        java.util.Properties p = null;
        String line;
        while ((line = r.readLine()) != null)  {
            line = line.trim();
            if (line.length() != 0 && !line.startsWith("#")) {        //skip empty or comment lines
                int pos = line.indexOf("=");
                if (pos == -1) {
                    System.out.println("Invalid line in properties file: " + line);
                    continue;   // skip this line
                }
                String attribute = line.substring(0, pos).toLowerCase().trim();
                String value = line.substring(pos + 1).trim();
                if (p == null) {
                    p = new java.util.Properties();
                }
                p.put(attribute, value);
            }
        }
        return p;
    }

    /**
     * The finally block closes the reader even when reading throws.
     */
    public void loadPropFile(File file) throws IOException {
      BufferedReader r = null;
      try {
        r = new BufferedReader(new FileReader(file));
        // env is replaced entirely; a file without a key=value line leaves it empty.
        env = readProperties(r);
        if (env == null) env = new Properties();
      } finally {
        if (r !=null) r.close();
      }
    }

    /**
     * Falls back to defValue when env is null or the key is absent.
     */
    private String get(String key, String defValue) {     //test if a property has been set

        if (env == null) {
            return defValue;
        }
        String vl = env.getProperty(key);
        return (vl != null ? vl : defValue);
    }

    /**
     * StringTokenizer merges repeated spaces, so "a  b c" gives {"a","b","c"}. The default " "
     * yields an empty array.
     */
    public String[] getAttributesList() {
        String list = get("ldap.attributes.list",  " ");

       if (list == null)
       {
           String[] alist={" "};
           return alist;
       }

        StringTokenizer tokens = new StringTokenizer(list, " ");
        String at[] = new String[tokens.countTokens()];
        int i = 0;
        while (tokens.hasMoreTokens())
        {
           at[i]=tokens.nextToken();
           i++;
        }
        return at;
    }

    /**
     * Credentials are read only while anonymousBind is false: at first, and again after
     * setUserPassword.
     */
    private boolean checkUserBind() {

        if (anonymousBind) {
            return false;
        }
        return true;
    }

    /**
     * A null pwd, or a null env, is ignored. Otherwise clearing anonymousBind makes the next
     * setDefaults read the managerdn and password pair again.
     */
    public void setUserPassword(String pwd) {
        if (env == null || pwd == null) {
            return;
        }
        env.put("password", pwd);
        anonymousBind = false;
    }

    /**
     * Runs on every connect. A limit and timeout of 0 mean no count or time limit in
     * SearchControls. Credentials are set only when both managerdn and password exist; otherwise
     * they are removed and anonymousBind becomes true. Later connects then stay anonymous until
     * setUserPassword.
     */
    private void setDefaults() {            //settings valid for all connections

        timeout = 0;
        limit = 0;
        listFilter = "(objectclass=*)";
        String userdn = null;
        String userpwd = null;

        if (checkUserBind()) {
            userdn = env.getProperty("managerdn");
            userpwd = env.getProperty("password");
        }

        if (userdn != null && userpwd != null) {
            env.put(Context.SECURITY_PRINCIPAL, userdn);
            env.put(Context.SECURITY_CREDENTIALS, userpwd);
            anonymousBind = false;
        }
        else {
            env.remove(Context.SECURITY_PRINCIPAL);
            env.remove(Context.SECURITY_CREDENTIALS);
            anonymousBind = true;
        }
    }

    /**
     * Adds a placeholder child so the tree shows the node as expandable. With a hassubordinates
     * attribute, the placeholder is added only when its value is "true" in any case, and the
     * method returns. indicatorAttr is private and never assigned in this class, so a missing
     * hassubordinates, a null attrs, or an exception while reading the flag all add the
     * placeholder.
     */
    private void checkLeaf(EnsTreeNode node, Attributes attrs, LdapUrl url)
    {
       //put some dummy leaf if record has children
       if (attrs != null)
       {
       NamingEnumeration ne = attrs.getAll();
       System.out.println("checkLeaf attributes: "+attrs.size());
       try{
       for (int i=0;i<attrs.size();i++)
           System.out.println("attrs["+i+"]"+ne.next().toString());
       }
       catch(Exception e){}
       }

       EnsTreeNode more = new EnsTreeNode("nothing here", url);

       if (attrs != null)
       {
           if (attrs.get("hassubordinates") != null)
           {
               try
               {
                   System.out.println("subordinates: "+attrs.get("hassubordinates").get().toString());
                   if (attrs.get("hassubordinates").get().toString().toUpperCase().equals("TRUE"))
                   {
                       node.add(more);
                   }
                   return;
               }
               catch(Exception e)
               {System.out.println("subordinates: exception = "+e.toString());}

           }
           else
               System.out.println("checkLeaf for "+url.getUrlString()+" : attrs has no hassubordinates attribute");
       }
       else
           System.out.println("checkLeaf for "+url.getUrlString()+" : attrs is null");

       if((indicatorAttr==null) || (attrs==null))
       {
           // no indicator means we just add a dummy item
           node.add(more);
       }
    }

/**
 * Example: the quoted name "facility=A/B" becomes facility=A\/B. Unquoted names pass through
 * unchanged.
 */
private String fixName(String name)
{
    // a quoted name is unquoted and '/' gets a preceding backslash
   if (name.length() > 0 && name.charAt(0) == '"') {
     // The loop runs from index 1 to length-2, dropping the first and last characters, which are
     // taken to be the quotes.
     int size = name.length()-1;
     StringBuilder buf = new StringBuilder();
     for(int i=1; i < size; i++) {
        if(name.charAt(i)=='/')
           buf.append("\\");
        buf.append(name.charAt(i));
     }
     return buf.toString();
   }
   return name;
}

/**
 * Unquotes rdn with fixName, then joins it to base.
 */
private String getFixedDN(String rdn, String base)
{
   return getDN(fixName(rdn), base);
}

  /**
   * Appends one Vector per result to rs. Element 0 is the entry DN, followed by one string per
   * requested attribute after objectclass, using "" when absent and only the first value when
   * multi-valued. Returns false on connect failure, search failure, a failed referral sub-search,
   * or cancellation; a true isCanceled closes the enumeration at the first result.
   */
  private boolean subSearch(LdapUrl url, String filter, String [] attribs,
                        int scope, Vector<Vector> rs, boolean isCanceled) {
        DirContext contx = connect(url);   {
        if (contx == null)
            return false;
        } String baseDN = url.getDN();
        boolean moreReferrals = true;
        while (moreReferrals) {
            try {
                NamingEnumeration results = search(contx, baseDN, filter, attribs, scope);
                while (results.hasMore()) {
                    SearchResult si = (SearchResult)results.next();
                    if(isCanceled) {
                      results.close();
                      return false;
                    }
                    Vector<String> vl = new Vector<String>(attribs.length+1);
                    String entryDN = getFixedDN(si.getName(), baseDN);
                    LdapUrl myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
                    vl.addElement(myurl.getDN());
                    Attributes at = si.getAttributes();
                    for (int i=1; i < attribs.length; i++) { // first attrib is objectclass
                        Attribute a = at.get(attribs[i]);
                        if (a == null)  // if null insert empty string
                            vl.addElement("");
                        else
                            vl.addElement(a.get().toString());
                    }
                    rs.addElement(vl);
                }
                moreReferrals = false;
            }
            catch (ReferralException e) {
                LdapUrl myurl = getReferralUrl(e);
                // A referral from a one-level search is searched at base scope, so ONE becomes
                // BASE while SUB and BASE stay as passed.
                int subscope = (scope == ONE? BASE: scope);  // treat as BASE
                boolean error = subSearch(myurl, filter, attribs, subscope, rs, isCanceled);
                // Despite its name, error is true on success; a failed sub-search aborts the whole
                // search.
                if( !error ) return error;
                // skipReferral reports whether more referrals remain; the loop then retries with
                // the referral context.
                moreReferrals = e.skipReferral();
                try {
                    contx = (DirContext)e.getReferralContext();
                }catch (NamingException e1) {
                    moreReferrals = false;
                };
            }
            catch (NamingException e) {
                System.out.println("Search failed:" + e);
                return false;
            }
        }
        return true;
    }


  /**
   * Fields still holding their starting "" are sent as empty values; only null fields are left
   * out. BasicAttributes(true) treats attribute ids case-insensitively. The DN comes from
   * node.getDN, so the node needs its URL set.
   */
  public boolean addEntry(EnsTreeNode node, LdapUrl url)
  {
    DirContext contx = connect(url);
    String dn = node.getDN();
    if (contx == null)
      return false;
      Attributes mattr = new BasicAttributes(true);

      Attribute oc = new BasicAttribute("objectclass");
      oc.add("top");
      oc.add("dev");
      mattr.put(oc);

      if (node.getFacil() != null)
          mattr.put("facility", node.getFacil());
      if (node.getDev() != null)
          mattr.put("device", node.getDev());
      if (node.getLoc() != null)
          mattr.put("location", node.getLoc());
      if (node.getProp() != null)
          mattr.put("property", node.getProp());
      if (node.getHost() != null)
          mattr.put("host", node.getHost());
      if (node.getLibprog() != null)
          mattr.put("lib-prog", node.getLibprog());
      if (node.getServ() != null)
          mattr.put("server", node.getServ());
      if (node.getProt() != null)
          mattr.put("protocol", node.getProt());
      if (node.getServMask() != null)
          mattr.put("server-mask", node.getServMask());
      if (node.getComment() != null)
          mattr.put("comment", node.getComment());
      if (node.getChan() != null)
          mattr.put("channel", node.getChan());
      if (node.getRectype() != null)
          mattr.put("rectype", node.getRectype());

    try {
      contx.createSubcontext(dn, mattr);
      return true;
    } catch (NamingException e) {
      JOptionPane.showMessageDialog(null, "addEntry failed, reason: " + e.toString(),
          "NamingException occured", JOptionPane.ERROR_MESSAGE);
      System.out.println(e.toString());
      return false;
    }
  }

   /**
    * REPLACE_ATTRIBUTE replaces every attribute in mattr, objectclass included, with the values
    * built below.
    */
   public boolean modEntry(EnsTreeNode node, LdapUrl url)
   {
     DirContext contx = connect(url);
     String dn = node.getDN();

     if (contx == null)
       return false;
       Attributes mattr = new BasicAttributes(true);

       Attribute oc = new BasicAttribute("objectclass");
       oc.add("top");
       oc.add("dev");
       mattr.put(oc);

       if (node.getFacil() != null)
           mattr.put("facility", node.getFacil());
       if (node.getDev() != null)
           mattr.put("device", node.getDev());
       if (node.getLoc() != null)
           mattr.put("location", node.getLoc());
       if (node.getProp() != null)
           mattr.put("property", node.getProp());
       if (node.getHost() != null)
           mattr.put("host", node.getHost());
       if (node.getLibprog() != null)
           mattr.put("lib-prog", node.getLibprog());
       if (node.getServ() != null)
           mattr.put("server", node.getServ());
       if (node.getProt() != null)
           mattr.put("protocol", node.getProt());
       if (node.getServMask() != null)
           mattr.put("server-mask", node.getServMask());
       if (node.getComment() != null)
           mattr.put("comment", node.getComment());
       if (node.getChan() != null)
           mattr.put("channel", node.getChan());
       if (node.getRectype() != null)
           mattr.put("rectype", node.getRectype());

     try {

       contx.modifyAttributes(dn, DirContext.REPLACE_ATTRIBUTE, mattr);
       return true;
     } catch (NamingException e) {
       JOptionPane.showMessageDialog(null, "modify_entry failed, reason: " + e.toString(),
           "NamingException occured", JOptionPane.ERROR_MESSAGE);
       System.out.println(e.toString());
       return false;
     }

   }

  /**
   * Returns false only when no connection is made; a failed delete shows a dialog but still
   * returns true.
   */
  public boolean delEntry(String dn, LdapUrl url) {
    DirContext contx = connect(url);

    if (contx == null)
      return false;
    try {
      contx.destroySubcontext(dn);
    } catch (NamingException e) {
      JOptionPane.showMessageDialog(null, "delete_entry failed, reason: " + e.toString(),
          "NamingException occured", JOptionPane.ERROR_MESSAGE);
      System.out.println(e.toString());
    }
    return true;
  }

    /**
     * Throws instead of returning null when no connection can be made; limits from setDefaults are
     * applied.
     */
    public NamingEnumeration search(LdapUrl url, String dn, String filter,
                               String [] attribs, int type) throws NamingException {
        DirContext contx = connect(url);
        if (contx == null)
            throw new NamingException("Connection failed: " + url.getUrlString());
        return search(contx, dn,filter,attribs,type, true);
  }

  private NamingEnumeration search(DirContext ctx, String dn, String filter,
                                   String [] attribs, int type)
                                   throws NamingException {
        return search(ctx, dn,filter,attribs,type, true);
  }


    /**
     * Every caller shown passes setLimits as true.
     */
    private NamingEnumeration search(DirContext ctx, String dn, String filter,
                                   String [] attribs, int type, boolean setLimits)
                                   throws NamingException {
        SearchControls constraints = new SearchControls();
        constraints.setSearchScope(type);
        constraints.setReturningAttributes(attribs);
        if (setLimits) {
            constraints.setCountLimit(limit);
            constraints.setTimeLimit(timeout);
        }

        return ctx.search(dn, filter, constraints);
    }


    /**
     * Example: attribs {"host"} becomes {"objectclass","host"}, and each row comes back as [dn,
     * host]. The result of subSearch is ignored, so a failed or cancelled search returns whatever
     * rows were gathered so far.
     */
    public Vector search(LdapUrl url, String filter, String [] attribs,
                         boolean subTreeScope,
                         boolean isCanceled) {
        // objectclass is prepended to the requested attributes
        Vector<Vector> results = new Vector<Vector>();
        String [] attrs;
        int scope;
        attrs = new String[attribs.length+1];
        attrs[0] = "objectclass";
        System.arraycopy(attribs,0,attrs,1,attribs.length);
        scope = (subTreeScope? SUB : ONE);
        subSearch(url, filter, attrs, scope, results, isCanceled);
        return results;
    }


    /**
     * Example: rdn "device=D" with base "facility=F, o=EnsTest" gives "device=D, facility=F,
     * o=EnsTest". An empty side returns the other unchanged.
     */
    private String getDN(String rdn, String base) {
        if (rdn.length() == 0) return base;
      if (base.length() == 0) return rdn;      // If no base return the rdn
        return rdn + ", " + base;
    }


    /**
     * The referral info is cast to String; an unparsable URL is printed and null is returned.
     */
    public LdapUrl getReferralUrl(ReferralException e) {
        String url = (String)e.getReferralInfo();
        try {
           return new LdapUrl(url);
        }
        catch (Exception ex) {
            System.out.println("Invalid url: " + ex.getMessage() + " " + url);
            return null;
        }
    }

    /**
     * Parses with the static ctx's LDAP name parser, whose index 0 is the rightmost RDN, so size-1
     * is the entry's own RDN. For example, "device=D, facility=F, o=EnsTest" gives "device=D". A
     * NamingException yields null.
     */
    public String getName(String dn) {
        try {
           NameParser parser = ctx.getNameParser("");
           Name nm = parser.parse(dn);
           return nm.get(nm.size()-1).toString();
        } catch (NamingException e) {}
        return null;
    }


  /**
   * Adds one child per entry one level below url's DN, each with a placeholder from checkLeaf. A
   * referral adds a single node instead, named by the referral's RDN plus "[host:port]", for
   * example "o=Other [h:389]".
   */
  public boolean list(EnsTreeNode node, LdapUrl url) {
    // lists the children of the given url into the tree node

    DirContext contx = connect(url);
    if (contx == null)
      return false;
    LdapUrl myurl = null;
    String baseDN = url.getDN();
    SearchControls sc = new SearchControls();
    sc.setSearchScope(SearchControls.ONELEVEL_SCOPE);

    boolean moreReferrals = true;
    while (moreReferrals) {
      try {

        // Only the two host names tested here, compared case-insensitively, get arg2; every other
        // host gets arg.
        if(!(url.getHost().equalsIgnoreCase("legacyhost"))&&!(url.getHost().equalsIgnoreCase("legacyhost.example")))
        {System.out.println("setting arg ");
        sc.setReturningAttributes(arg);}
       else
        {sc.setReturningAttributes(arg2);
         System.out.println("setting arg2");}

        NamingEnumeration results = contx.search(baseDN, listFilter, sc);
        while (results.hasMore()) {

          SearchResult si = (SearchResult)results.next();
          String name = fixName(si.getName());

          //trim the attribute name for tree display
          String Node_name=name.substring(name.indexOf("=")+1);
          System.out.println("listing found name:"+name+" in baseDN: "+baseDN+ " with URL: "+url.getUrlString());
         // total full distinguished name including base
         String entryDN = getDN(name, baseDN);

          //entry DN relative to enclosing host.
          myurl = new LdapUrl(url.getHost(), url.getPort(), entryDN);
          EnsTreeNode t = new EnsTreeNode(Node_name, myurl);            // Name displayed in the tree is relative to the baseDN of the parent
          t.setUrl(myurl);
          checkLeaf(t, si.getAttributes(), myurl);
          node.add(t);
        }
        moreReferrals = false;
      }
      catch (ReferralException e) {
          System.out.println("LdapClass::list : ReferralException occured for "
                  + (myurl != null ? myurl.getUrlString() : url.getUrlString()));
        // this is the case when we are using a LDAP server with multiple naming contexts
        myurl = getReferralUrl(e);
        String name;
        // With an empty referral DN the node is named after this listing's own base DN.
        if(myurl.getDN().length() == 0) {
            // empty DN in the referral: fall back to the base DN
            myurl.setDN(baseDN);
            name = url.getDN();
        }
        else
            name = getName(myurl.getDN());

        // append host and port of the referral to the name
          name = name+" "+"["+myurl.getHost()+ ":" + myurl.getPort() +"]";
          EnsTreeNode t = new EnsTreeNode(name, myurl);
          checkLeaf(t, null, myurl); // returns dummy leaf always
          node.add(t);
          moreReferrals = e.skipReferral();
          try {
              contx = (DirContext)e.getReferralContext();
          } catch (NamingException e1) { moreReferrals = false; }
      }
      catch (NamingException e) {
        JOptionPane.showMessageDialog(null, "tree listing failed, reason: " + e.toString(),
            "NamingException occured", JOptionPane.ERROR_MESSAGE);
        System.out.println("Tree listing failed: " + e);
        return false;
      }
    }
    return true;
  }

  /**
   * Returns null straight away when the DOOCSParameter check fails, and also when no matching
   * entry or cn is found.
   */
  public String getRealName() {
    // Look up the real name of the current user in the directory

    if (!DOOCSParameter.isAtDesy()) return null;

    try {
       LdapUrl newUrl = new LdapUrl(System.getProperty("ldap.people.host", "people-directory.example"), 389, "ou=People,ou=lab,dc=dir,dc=example");
       // The returned context is ignored because the search below goes through the static ctx. A
       // failed connect leaves it null, and the resulting NullPointerException is caught and
       // turned into null.
       connect(newUrl);

      String searchBase = newUrl.getDN();
      // the user name is passed as a filter argument so that it gets escaped
      String filter = "(&(uid={0}))";
      Object[] filterArgs = {System.getProperty("user.name")};
      String[] attrIDs =   {"cn","givenName" };
      SearchControls ctls = new SearchControls();
      ctls.setReturningAttributes(attrIDs);
      ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);
      NamingEnumeration answer = ctx.search(searchBase, filter, filterArgs, ctls);
      SearchResult sr = (SearchResult)answer.next();
      Attributes attrs = sr.getAttributes();
      String fullName = attrs.get("cn").toString();
      // Attribute.toString yields "cn: value", so skipping past ": " keeps the value. For example,
      // "cn: Ann Lee" gives "Ann Lee".
      return fullName.substring(fullName.indexOf(":")+2);
    }
    catch (NamingException ex) {
        System.err.println("LdapClass.getRealName(): " + ex);
        return null;
    }
    catch (NullPointerException  nex) {
      return null;
    }
  }

  private static String DEFAULT_CTX = "com.sun.jndi.ldap.LdapCtxFactory";
  // -Dldap.host / -Dldap.port point the default connection elsewhere, e.g. at this machine
  private static String DEFAULT_HOST = System.getProperty("ldap.host", "directory.example");
  private static String DEFAULT_PORT = System.getProperty("ldap.port", "389");
  private static String DEFAULT_LdapUrl = "ldap://" + DEFAULT_HOST + ":" + DEFAULT_PORT;
    // search scoping constants
  public static final int BASE = 0x00;
  public static final int ONE  = 0x01;
  public static final int SUB  = 0x02;
    private int limit = 0;
    private int timeout = 0;
    /**
     * Starts false, so the first setDefaults tries the managerdn and password pair.
     */
    private boolean anonymousBind = false;
    private String[] indicatorAttr = null;
    /**
     * Stays null until the first connect runs setDefaults; list calls connect before using it.
     */
    private String listFilter = null;

}
