/*
 * Leaves a location sub-mode. eval and nvgen both cast the mode state to LocnName and build their
 * Response from the result of its pop() call. noeval changes nothing and returns a code-1
 * Response. nvgen writes the closing "end <name>" line only when cl holds exactly two tokens whose
 * first is "end".
 */
package com.cisco.aesop.networking.cli;

import com.cisco.aesop.cli.ConfigCommand;
import com.cisco.aesop.cli.Gram;
import com.cisco.aesop.cli.GramMode;
import com.cisco.aesop.cli.ModeState;
import com.cisco.aesop.cli.Response;
import com.cisco.aesop.cli.TtyDriver;

import java.io.IOException;
import java.util.List;

public class end_location implements ConfigCommand {

    public Object clone() {
        try {
            return super.clone();
        } catch(CloneNotSupportedException unexpected) {
            return this;
        }
    }

  public Response eval(ModeState ms, Gram g, List ol, List cl, TtyDriver td) throws IOException {
    LocnName hs = (LocnName)ms;
    return new Response(hs.pop());
  }

    /**
     * A code-1 Response whose mode() override returns null whatever mode it is given.
     */
    public class ModeResponse extends Response {
	public ModeResponse() {
	    super(1);
	}
	public GramMode mode(GramMode gm) {
	    return null;
	}
    }
  
  public Response nvgen(ModeState ms, Gram g, List cl) {
    String gramkey = null;

    gramkey = (String)cl.get(0);
	Response ret;
    if (gramkey.equals("end") && cl.size() == 2) {
      LocnName hs = (LocnName)ms;
      StringBuffer buf2 = new StringBuffer(gramkey + " " + (String)(cl.get(1)));
      // Joins the location's own sort key with "zzzzzz". In plain string order this follows the
      // "locn_" keys of the sibling commands under the same prefix.
      String s = hs.getsort() + "." + sortkey();
      ret = new Response(hs.pop(), buf2.toString(), 7, s);
    } else
      ret = new Response(1);

    return ret;
  }

    public Response noeval(ModeState ms, Gram g, String pk, List ol, List cl, TtyDriver td) throws IOException {
    LocnName hs = (LocnName)ms;
    return new Response(1);
  }

  public String sortkey() { return "zzzzzz"; }
}
