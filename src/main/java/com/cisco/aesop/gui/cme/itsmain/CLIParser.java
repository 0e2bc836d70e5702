package com.cisco.aesop.gui.cme.itsmain;

import com.cisco.aesop.gui.cme.Trace;

import java.util.ArrayList;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * CLIParser is a very simple parser which looks for specific text patterns and
 * maps them into GUIOperation operations. It is used to read the commands
 * passed in the parameters of a HTTP POST, so that the changes committed to a
 * phone can be followed.<p>
 *
 * Many commands which are possible to enter from the cwist CLI are not
 * understood by this parser<p>
 *
 * The commands understood by this parser are: <p>
 *
 * <li>'no ephone-dn n' or 'no ephone n' <Br>
 * <li>'ephone n' <Br>
 * <li>'ephone-dn n' <Br>
 *
 * Commands relating to the admin login setting are either of the
 * forms:<p><code>
 * web admin system name "username" password "password"<br>
 * web admin system name "username" secret 0 "password"
 * </code><p>
 *
 * This class requires the Jakarta ORO regular expression classes.
 */
public class CLIParser
{

    private static final int T_EMPTY = 0;

    /**
    * The static parseCLI()
    * compare each line of text against every type of pattern for all
    * of the possible CLI commands we expect to parse.
    *
    * @return an ArrayList of GUIOperations describing the operations
    * represented by the list of commands found in the CLI ArrayList
    * @param CLI_commands An ArrayList of CLI-like commands
    *
    */
    public static ArrayList parseCLI(ArrayList CLI_commands)
    {
        Trace.log_str(Trace.prxy_ref, 8, 0, "Begin parseCLI");
        ArrayList gOperations = new ArrayList();

        GUIOperation gTemp = null;
        Perl5Pattern patt_Ephone, patt_Ephonedn = null;
        Perl5Pattern patt_Noephonedn, patt_NoEphone = null;
        Perl5Pattern patt_webadmin, patt_webadminPW = null;
        Perl5Compiler comp = new Perl5Compiler();
        Perl5Matcher match = new Perl5Matcher();

        String working_string = null;

        MatchResult mr = null;

        int i = 0;

        try
        {
            patt_NoEphone = (Perl5Pattern) comp.compile("no ephone ([0-9]+)", 32769);
            patt_Noephonedn = (Perl5Pattern) comp.compile("no ephone-dn ([0-9]+)", 32769);
            patt_Ephonedn = (Perl5Pattern) comp.compile("ephone-dn ([0-9]+)", 32769);
            patt_Ephone = (Perl5Pattern) comp.compile("ephone ([0-9]+)", 32769);

            patt_webadmin = (Perl5Pattern) comp.compile("web admin system name (.*) password (.*)", 32769);
            patt_webadminPW = (Perl5Pattern) comp.compile("web admin system name (.*) secret 0 (.*)", 32769);
        }
        catch(MalformedPatternException e)
        {
            Trace.log_str(Trace.prxy_ref, 8, 0, e.getMessage());
            return gOperations;
        }

        // configuration mode flag; the commands are only matched while it is false
        boolean config_term_mode = false;

      while( i < CLI_commands.size() )
      {

        working_string = ((String)CLI_commands.get(i)).trim();

        // these matches have to be done in this order - it is possible
        // to catch a random "no ephone" command by pattern matching
        // a "no ephone-dn" - we have to go from longest expression down
        // or break the elseif() blocks into pieces

        // Skip empty entries
        if(working_string.length() == 0) {i++; continue; }

        if(!config_term_mode)
        {
            // regex.match() will repeatedly saturate this MatchResult, so we cannot
            // put any of these statements inside of if() statements except the else if

            if(match.matches(working_string, patt_NoEphone))
            {
                mr = match.getMatch();
                gTemp = new GUIOperation(GUIOperation.DELETE, GUIOperation.EPHONE);

                gTemp.setTag(Integer.parseInt(mr.group(1)));
                gOperations.add(gTemp);
                Trace.log_str(Trace.prxy_ref, 8, 0, "Adding GUIOperation DELETE EPHONE " + mr.group(1));

            }
            else if(match.matches(working_string, patt_Noephonedn))
            {
                mr = match.getMatch();
                gTemp = new GUIOperation(GUIOperation.DELETE, GUIOperation.EPHONEDN);

                gTemp.setTag(Integer.parseInt(mr.group(1)));
                gOperations.add(gTemp);
                Trace.log_str(Trace.prxy_ref, 8, 0, "Adding GUIOperation DELETE EPHONEDN " + mr.group(1));
            }
            else if(match.matches(working_string, patt_Ephonedn))
            {
                mr = match.getMatch();
                gTemp = new GUIOperation(GUIOperation.EDIT, GUIOperation.EPHONEDN);

                gTemp.setTag(Integer.parseInt(mr.group(1)));
                gOperations.add(gTemp);
                Trace.log_str(Trace.prxy_ref, 8, 0, "Adding GUIOperation EDIT EPHONEDN " + mr.group(1));
            }
            else if(match.matches(working_string, patt_Ephone) )
            {
                mr = match.getMatch();
                gTemp = new GUIOperation(GUIOperation.EDIT, GUIOperation.EPHONE);

                gTemp.setTag(Integer.parseInt(mr.group(1)));
                gOperations.add(gTemp);

                Trace.log_str(Trace.prxy_ref, 8, 0, "Adding GUIOperation EDIT EPHONE " + mr.group(1));
            }
            else if(match.matches(working_string, patt_webadmin) || match.matches(working_string, patt_webadminPW))
            {
                mr = match.getMatch();
                gTemp = new GUIOperation(GUIOperation.EDIT, GUIOperation.ADMIN_LOGIN_INFO);

                gTemp.setUsername(mr.group(1));
                gTemp.setPassword(mr.group(2));

                gOperations.add(gTemp);
                Trace.log_str(Trace.prxy_ref, 8, 0, "Adding Change in Admin Login Info " + mr.group(1));
            }
        } // end of if !config_term_mode

        i++;

      }

        Trace.log_str(Trace.prxy_ref, 8, 0, "Exit parseCLI: " + gOperations.size());
        return gOperations;
    }   // parseCLI() ends

    public static void main(String args[])
    {
        String working_string = "web admin system name password password password";
        Perl5Compiler comp = new Perl5Compiler();
        Perl5Matcher match = new Perl5Matcher();
        Perl5Pattern patt_webadmin = null;
        ArrayList al = new ArrayList();
        MatchResult mr = null;

        try
        {
            patt_webadmin = (Perl5Pattern) comp.compile("web admin system name (.*) password (.*)", 32769);
        }
        catch(MalformedPatternException e)
        {
            Trace.log_str(Trace.prxy_ref, 8, 0, e.getMessage());
        }

        if(match.matches(working_string, patt_webadmin))
        {
            mr = match.getMatch();
            GUIOperation gTemp = new GUIOperation(GUIOperation.EDIT, GUIOperation.ADMIN_LOGIN_INFO);
            gTemp.setUsername(mr.group(1));
            gTemp.setPassword(mr.group(2));
            al.add(gTemp);
            Trace.log_str(Trace.prxy_ref, 8, 0, "Adding Change in Admin Login Info " + mr.group(1));
        }
        else Trace.log_str(Trace.prxy_ref, 8, 0, "Did not match anything:"+ working_string +":"+match.matches(working_string, patt_webadmin));

    }

} // class CLIParser
