/*
 * Reads page lines one at a time through callme and, for each line holding a FeedString,
 * FailReason or GenFeed array assignment, stores the quoted text in the map returned by
 * ITSConnection.getITSErrorCodes(), keyed by the entry name. The patterns are compiled once in the
 * constructor, so callme relies on it.
 */
package com.cisco.aesop.gui.cme.itsmain;

import com.cisco.aesop.gui.cme.ITSConnection;
import com.cisco.aesop.gui.cme.Trace;

import java.util.HashMap;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * Collects the FeedString, FailReason and GenFeed entries of a page into the
 * ITS error codes.
 */
public class ErrorParserCallback implements ParseCallback
{
  Perl5Matcher match = null;
  Perl5Compiler comp = null;
  Perl5Pattern patt_FeedString = null;
  Perl5Pattern patt_FailReason = null;
  Perl5Pattern patt_GenFeed = null;
  MatchResult mr = null;
  HashMap errorset = null;

  public ErrorParserCallback()
  {
    try
    {
      int any_match = 32784;

      comp = new Perl5Compiler();
      match = new Perl5Matcher();

      errorset = ITSConnection.getITSErrorCodes();

      patt_FeedString = (Perl5Pattern) comp.compile(".(FeedString\\[([0-9]+)\\]) = \"(.*?)\"", any_match);
      patt_FailReason = (Perl5Pattern) comp.compile(".(FailReason\\[([0-9]+)\\]) = \"(.*?)\"",  any_match);
      patt_GenFeed = (Perl5Pattern) comp.compile(".(GenFeed\\[([0-9]+)\\]) = \"(.*?)\"", any_match);
    }
    catch(MalformedPatternException e)
    {
      Trace.log_str(Trace.prxy_ref, 1, 1, "Pattern coding error "+ e.getMessage());
    }
  }

  public void callme(String s)
  {
    if(match.contains(s, patt_FeedString) || match.contains(s, patt_FailReason) || match.contains(s, patt_GenFeed))
    {
      // The || stops at the first pattern that matches, so getMatch holds that pattern's result; a
      // line such as x.FeedString[3] = "Busy" stores key FeedString[3] with value Busy, and a
      // later line with the same key replaces it.
      mr = match.getMatch();
      errorset.put(mr.group(1), mr.group(3));
    }
    else return;
  }

}
