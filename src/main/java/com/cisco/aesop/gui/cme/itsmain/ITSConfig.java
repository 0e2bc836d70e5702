/*
 * Builds a RouterConfig from an ITSMain page: readVars splits the page lines into var values and
 * argument arrays of new-object lines, and parseJavascript turns these into settings, directory
 * numbers and phones. All directory numbers are added before any phone, so each phone's dn tags
 * can be looked up and linked both ways.
 */
package com.cisco.aesop.gui.cme.itsmain;

import com.cisco.aesop.gui.cme.EPhone;
import com.cisco.aesop.gui.cme.EPhoneDn;
import com.cisco.aesop.gui.cme.RouterConfig;
import com.cisco.aesop.gui.cme.Trace;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The router configuration read from the script of an ITSMain page. The page states one value
 * per line: <code>var Name = "value";</code> for the system values, and
 * <code>ephoneDn[tag] = new EphoneDn("tag","number","secondary","name","mwi","cfa","cfb","cfna","cfnaTime");</code>
 * and <code>ephone[tag] = new Ephone("tag","mac","username","password","dnTag dnTag ...");</code>
 * for the phones. mwi is on, off, on-off or empty.
 */
public class ITSConfig extends RouterConfig
{
  /**
   * The var keyword is optional; e.g. var SysImage = "x"; stores SysImage -> x, and a repeated
   * name keeps the last value.
   */
  private static final Pattern VAR = Pattern.compile("^\\s*(?:var\\s+)?(\\w+)\\s*=\\s*\"([^\"]*)\"\\s*;");
  /**
   * Group 2 runs to the last ) before the ;, and ARG then keeps only double-quoted arguments, so
   * an unquoted one shifts the later indexes.
   */
  private static final Pattern NEW = Pattern.compile("^\\s*(\\w+)\\[\\d+\\]\\s*=\\s*new\\s+\\w+\\((.*)\\)\\s*;");
  private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"");

  private ITSErrorStatus errorStatus = new ITSErrorStatus();

  public ITSConfig()
  {
    m_nMode = CONFIG_ITS;
  }

  public ITSErrorStatus getITSErrorStatus()
  {
    return errorStatus;
  }

  /**
   * Returns the system family, image, feature set, IOS version and ITS version the page names;
   * an entry is null when the page does not name it.
   */
  public static String[] parseVersion(ITSMainCache page)
  {
    HashMap vars = readVars(page, null);
    return new String[] {(String) vars.get("SysFamily"), (String) vars.get("SysImage"),
        (String) vars.get("SysFeature"), (String) vars.get("SysVersion"),
        (String) vars.get("ITSVersion")};
  }

  public static ITSConfig parseJavascript(ITSMainCache page)
  {
    ITSConfig config = new ITSConfig();
    ArrayList objects = new ArrayList();
    HashMap vars = readVars(page, objects);
    // VoicemailNumber is set only when present; the URLs are set even when null.
    if (vars.get("VoicemailNumber") != null)
      config.setVoicemailNumber((String) vars.get("VoicemailNumber"));
    config.setUrlServices((String) vars.get("UrlServices"));
    config.setUrlAuthentication((String) vars.get("UrlAuthentication"));
    config.errorStatus.setFeedPrompt("1".equals(vars.get("FeedPrompt")));
    // Missing or non-numeric values fall back: FeedIndex to -1, ReasonIndex to 0.
    config.errorStatus.setFeedIndex(toInt(vars.get("FeedIndex"), -1));
    config.errorStatus.setReasonIndex(toInt(vars.get("ReasonIndex"), 0));

    ArrayList phones = new ArrayList();
    for (int i = 0; i < objects.size(); i++)
    {
      String[] o = (String[]) objects.get(i);
      // Layout: name, tag, number, secondary, display name, mwi, cfa, cfb, cfna, cfnaTime; shorter
      // arrays are skipped.
      if (o[0].equals("ephoneDn") && o.length >= 10)
      {
        EPhoneDn dn = new EPhoneDn(new Integer(toInt(o[1], 0)), o[2], o[4]);
        if (o[3].length() > 0)
          dn.setSecondaryNumber(o[3]);
        // mwi on gives DN_MWI_ON, off DN_MWI_OFF, any other non-empty text DN_MWI_ON_OFF; empty
        // keeps the type as constructed.
        if (o[5].length() > 0)
        {
          dn.setType(EPhoneDn.DN_MWI);
          dn.setSubType(o[5].equals("on") ? EPhoneDn.DN_MWI_ON
              : o[5].equals("off") ? EPhoneDn.DN_MWI_OFF : EPhoneDn.DN_MWI_ON_OFF);
        }
        dn.setCfa(o[6]);
        dn.setCfb(o[7]);
        dn.setCfna(o[8]);
        dn.setCfnaTime(o[9]);
        config.addEPhoneDn(dn);
      }
      else if (o[0].equals("ephone") && o.length >= 6)
        phones.add(o);
    }
    for (int i = 0; i < phones.size(); i++)
    {
      String[] o = (String[]) phones.get(i);
      // Page order is tag, mac, username, password, dn tags; here username, password and mac are
      // passed in that order.
      EPhone phone = new EPhone(new Integer(toInt(o[1], 0)), o[3], o[4], o[2], null);
      for (StringTokenizer st = new StringTokenizer(o[5]); st.hasMoreTokens();)
      {
        String dnTag = st.nextToken();
        phone.addEPhoneDNTag(dnTag);
        // A non-numeric tag looks up -1; an unresolved tag stays on the phone but adds no number
        // or link. E.g. tags "3 5" with only dn 3 defined link just dn 3.
        EPhoneDn dn = (EPhoneDn) config.getEPhoneDnMap().get(new Integer(toInt(dnTag, -1)));
        if (dn != null)
        {
          phone.addNumber(dn.getNumber());
          dn.addPhoneAssoc(phone.getTag().intValue());
        }
      }
      config.addEPhone(phone);
      // Phones without a username stay out of this map; a repeated username keeps the later phone.
      if (o[3].length() > 0)
        config.getEPhoneMapByUsername().put(o[3], phone);
    }
    return config;
  }

  // Collects the var values; with objects given, also each new-object line as its array name
  // followed by its arguments.
  private static HashMap readVars(ITSMainCache page, ArrayList objects)
  {
    HashMap vars = new HashMap();
    if (page == null)
      return vars;
    try
    {
      BufferedReader in = page.getReader();
      for (String line; (line = in.readLine()) != null;)
      {
        Matcher m = NEW.matcher(line);
        if (m.find())
        {
          if (objects != null)
          {
            ArrayList args = new ArrayList();
            args.add(m.group(1));
            for (Matcher a = ARG.matcher(m.group(2)); a.find();)
              args.add(a.group(1));
            // E.g. ephone[1] = new Ephone("1","m","u","p","3 5"); is stored as {ephone, 1, m, u,
            // p, 3 5}.
            objects.add(args.toArray(new String[0]));
          }
        }
        else if ((m = VAR.matcher(line)).find())
          vars.put(m.group(1), m.group(2));
      }
    }
    catch (IOException e)
    {
      // On a read error the values read so far are returned, so the config may be partial.
      Trace.log_str(Trace.prxy_ref, 2, 2, "ITSConfig: " + e.getMessage());
    }
    return vars;
  }

  /**
   * null or a non-String also yields dflt, since parseInt and the cast both throw.
   */
  private static int toInt(Object s, int dflt)
  {
    try
    {
      return Integer.parseInt((String) s);
    }
    catch (Exception e)
    {
      return dflt;
    }
  }
}
