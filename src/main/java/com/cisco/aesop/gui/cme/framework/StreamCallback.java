package com.cisco.aesop.gui.cme.framework;

import com.cisco.aesop.gui.cme.itsmain.ParseCallback;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * This class receives callme() messages with lines of HTML and writes them
 * to the response, replacing the banner and dispframe frames.
 */
class StreamCallback implements ParseCallback{

    HttpServletResponse resp = null;

    public StreamCallback(HttpServletResponse r)
    {
        resp = r;
    }

    public void callme(String s)
    {
        if(s.indexOf("name=\"banner\"") != -1)
            s = "<frame name='banner' src='../ITS/ipkeyswitch.do' scrolling='NO' frameborder='0' marginwidth='0' marginheight='0' noresize>";
        else if(s.indexOf("name=\"dispframe\"") != -1)
            s="<frame name='dispframe' src=''>";

        try
        {
        resp.getOutputStream().println(s);
        }
        catch(IOException ie){};
        return;
    }
}
