// Stand-in for the IMAP server framework's IMAP4 connection handler: reads commands, calls the doXxx handlers, writes responses.
package com.goodserver.server.imap4;

import com.goodserver.mailservant.imap.ImapCloseCommandRequest;
import com.goodserver.mailservant.imap.ImapCommandParser;
import com.goodserver.mailservant.imap.ImapCommandRequest;
import com.goodserver.mailservant.imap.ImapCommandResponse;
import com.goodserver.mailservant.imap.ImapCopyCommandRequest;
import com.goodserver.mailservant.imap.ImapFetchCommandRequest;
import com.goodserver.mailservant.imap.ImapFetchCommandResponse;
import com.goodserver.mailservant.imap.ImapFolderCommandRequest;
import com.goodserver.mailservant.imap.ImapListCommandRequest;
import com.goodserver.mailservant.imap.ImapListCommandResponse;
import com.goodserver.mailservant.imap.ImapLoginCommandRequest;
import com.goodserver.mailservant.imap.ImapLsubCommandResponse;
import com.goodserver.mailservant.imap.ImapSearchCommandRequest;
import com.goodserver.mailservant.imap.ImapSearchCommandResponse;
import com.goodserver.mailservant.imap.ImapSelectCommandResponse;
import com.goodserver.mailservant.imap.ImapStatusCommandRequest;
import com.goodserver.mailservant.imap.ImapStatusCommandResponse;
import com.goodserver.mailservant.imap.ImapStoreCommandRequest;
import com.goodserver.net.IOListener;
import com.goodserver.net.TelnetInputStream;
import com.goodserver.protocol.imap4.AuthenticationState;
import com.goodserver.protocol.imap4.Command;
import com.goodserver.protocol.imap4.ProtocolFormatStringHelper;
import com.goodserver.protocol.imap4.ResponseStatus;
import com.goodserver.protocol.imap4.Tag;
import com.goodserver.server.Service;

import java.io.BufferedOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * One instance serves one connection. A doXxx handler that is not overridden leaves its command
 * answered NO; a command given in the wrong state is answered BAD without calling it.
 */
public abstract class Imap4ServerConnectionHandlerBase {
    private static Logger aLogger = Logger.getLogger(Imap4ServerConnectionHandlerBase.class.getName());
    private static final Pattern LITERAL = Pattern.compile("\\{(\\d+)(\\+?)\\}$");
    protected String strHostAddress;
    protected long lConnectStartTime;
    protected OutputStream aOut;
    private Socket socket;
    private TelnetInputStream in;
    private SwitchOutputStream counterOut;
    private Map ioListeners = new TreeMap();
    private List untagged = new ArrayList();
    private AuthenticationState state = AuthenticationState.NOT_AUTHENTICATED;

    public void init(Service service, Preferences prefs) {
    }

    public void initConnection() throws IOException {
    }

    public void beforeDisconnect() {
    }

    public void afterDisconnect() {
    }

    public void connect(ImapCommandRequest request, ImapCommandResponse response) throws IOException {
        response.setMessage("IMAP4rev1 ready");
    }

    public void doStartTls(ImapCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doClose(ImapCloseCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doCopy(ImapCopyCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doCreate(ImapFolderCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doExpunge(ImapCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doFetch(ImapFetchCommandRequest request, ImapFetchCommandResponse response) throws IOException {
    }

    public void doList(ImapListCommandRequest request, ImapListCommandResponse response) throws IOException {
    }

    public void doLogout(ImapCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doLogin(ImapLoginCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doLsub(ImapListCommandRequest request, ImapLsubCommandResponse response) throws IOException {
    }

    public void doNoop(ImapCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doSearch(ImapSearchCommandRequest request, ImapSearchCommandResponse response) throws IOException {
    }

    public void doSelect(ImapFolderCommandRequest request, ImapSelectCommandResponse response) throws IOException {
    }

    public void doStatus(ImapStatusCommandRequest request, ImapStatusCommandResponse response) throws IOException {
    }

    public void doStore(ImapStoreCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void doSubscribe(ImapFolderCommandRequest request, ImapCommandResponse response) throws IOException {
    }

    public void addIOListener(int id, IOListener listener) {
        ioListeners.put(Integer.valueOf(id), listener);
    }

    /** The stream under aOut; it stays the same when STARTTLS switches the socket. */
    public OutputStream getCounterOutputStream() {
        return counterOut;
    }

    public int getOutBufferSize() {
        return 8192;
    }

    public TelnetInputStream getInputStream() {
        return in;
    }

    /** Queues "* data name" (e.g. "3 EXPUNGE") for the end of the current or next command. */
    public void queueUntaggedResponse(String data, String name) {
        synchronized (untagged) {
            untagged.add("* " + data + " " + name);
        }
    }

    public void sendResponse(String tag, String name, String data) throws IOException {
        writeLine(tag + " " + name + " " + data);
    }

    private void writeLine(String line) throws IOException {
        aOut.write((line + "\r\n").getBytes("ISO-8859-1"));
    }

    /** Serves one connection until LOGOUT, end of stream, idle timeout or error. */
    public void serve(Socket s) throws IOException {
        socket = s;
        in = new TelnetInputStream(s.getInputStream());
        counterOut = new SwitchOutputStream(s.getOutputStream());
        aOut = new BufferedOutputStream(counterOut, getOutBufferSize());
        strHostAddress = s.getInetAddress().getHostAddress();
        lConnectStartTime = System.currentTimeMillis();
        try {
            try {
                initConnection();
            } catch (IOException e) {
                writeLine("* BYE " + e.getMessage());
                return;
            }
            ImapCommandResponse greeting = new ImapCommandResponse(Tag.UNTAGGED);
            connect(new ImapCommandRequest(), greeting);
            greeting.setStatus(ResponseStatus.OK);
            greeting.write(aOut);
            aOut.flush();
            while (command())
                ;
        } catch (SocketTimeoutException e) {
            try {
                writeLine("* BYE Autologout; idle too long");
            } catch (IOException x) {
            }
        } catch (IOException e) {
            aLogger.fine(strHostAddress + " " + e);
        } finally {
            try {
                aOut.flush();
            } catch (IOException e) {
            }
            beforeDisconnect();
            socket.close();
            afterDisconnect();
        }
    }

    /** Reads, runs and answers one command; false once the connection is to end. */
    private boolean command() throws IOException {
        String line = readCommand();
        if (line == null)
            return false;
        ImapCommandRequest request;
        ImapCommandResponse response;
        try {
            request = ImapCommandParser.parse(line, state, strHostAddress);
        } catch (RuntimeException e) {
            String tag = line.indexOf(' ') > 0 ? line.substring(0, line.indexOf(' ')) : Tag.UNTAGGED;
            writeLine(tag + " BAD " + (e instanceof IllegalArgumentException ? e.getMessage() : "Syntax error"));
            aOut.flush();
            return true;
        }
        for (Iterator it = ioListeners.values().iterator(); it.hasNext();)
            ((IOListener) it.next()).requestReceived(request);
        try {
            response = dispatch(request);
        } catch (RuntimeException e) {
            aLogger.log(Level.SEVERE, e.getMessage(), e);
            response = new ImapCommandResponse(request.getTag());
            response.setMessage("Server error");
        }
        List lines;
        synchronized (untagged) {
            lines = new ArrayList(untagged);
            untagged.clear();
        }
        for (int i = 0; i < lines.size(); i++)
            writeLine((String) lines.get(i));
        response.write(aOut);
        aOut.flush();
        for (Iterator it = ioListeners.values().iterator(); it.hasNext();)
            ((IOListener) it.next()).responseSent(response);
        if (request.getCommand() == Command.STARTTLS && response.getStatus() == ResponseStatus.OK)
            startTls();
        return request.getCommand() != Command.LOGOUT;
    }

    /** One command line, with each literal {n} read and put in as a quoted string. */
    private String readCommand() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            Matcher m = LITERAL.matcher(line);
            if (!m.find())
                return sb.append(line).toString();
            sb.append(line, 0, m.start());
            if (m.group(2).length() == 0) {
                writeLine("+ Ready for literal data");
                aOut.flush();
            }
            sb.append(ProtocolFormatStringHelper.quote(
                    new String(in.readBytes(Integer.parseInt(m.group(1))), "ISO-8859-1")));
        }
        return null;
    }

    private boolean allowed(Command c) {
        switch (c) {
        case CAPABILITY: case NOOP: case CHECK: case LOGOUT:
            return true;
        case LOGIN: case STARTTLS:
            return state == AuthenticationState.NOT_AUTHENTICATED;
        case SELECT: case CREATE: case SUBSCRIBE: case LIST: case LSUB: case STATUS:
            return state != AuthenticationState.NOT_AUTHENTICATED;
        default:
            return state == AuthenticationState.SELECTED;
        }
    }

    private ImapCommandResponse dispatch(ImapCommandRequest r) throws IOException {
        String tag = r.getTag();
        ImapCommandResponse resp = new ImapCommandResponse(tag);
        if (!allowed(r.getCommand())) {
            resp.setStatus(ResponseStatus.BAD);
            resp.setMessage("Command not valid in this state");
            return resp;
        }
        switch (r.getCommand()) {
        case CAPABILITY:
            sendResponse(Tag.UNTAGGED, "CAPABILITY", "IMAP4rev1");
            resp.setStatus(ResponseStatus.OK);
            resp.setMessage("completed");
            break;
        case NOOP: case CHECK:
            doNoop(r, resp);
            break;
        case LOGOUT:
            writeLine("* BYE logging out");
            doLogout(r, resp);
            break;
        case STARTTLS:
            doStartTls(r, resp);
            break;
        case LOGIN:
            doLogin((ImapLoginCommandRequest) r, resp);
            if (resp.getStatus() == ResponseStatus.OK)
                state = AuthenticationState.AUTHENTICATED;
            break;
        case SELECT:
            doSelect((ImapFolderCommandRequest) r, (ImapSelectCommandResponse) (resp = new ImapSelectCommandResponse(tag)));
            state = resp.getStatus() == ResponseStatus.OK ? AuthenticationState.SELECTED : AuthenticationState.AUTHENTICATED;
            break;
        case CREATE:
            doCreate((ImapFolderCommandRequest) r, resp);
            break;
        case SUBSCRIBE:
            doSubscribe((ImapFolderCommandRequest) r, resp);
            break;
        case LIST:
            doList((ImapListCommandRequest) r, (ImapListCommandResponse) (resp = new ImapListCommandResponse(tag)));
            break;
        case LSUB:
            doLsub((ImapListCommandRequest) r, (ImapLsubCommandResponse) (resp = new ImapLsubCommandResponse(tag)));
            break;
        case STATUS:
            doStatus((ImapStatusCommandRequest) r,
                    (ImapStatusCommandResponse) (resp = new ImapStatusCommandResponse(tag, r.getFolder())));
            break;
        case CLOSE:
            doClose((ImapCloseCommandRequest) r, resp);
            if (resp.getStatus() == ResponseStatus.OK)
                state = AuthenticationState.AUTHENTICATED;
            break;
        case EXPUNGE:
            doExpunge(r, resp);
            break;
        case SEARCH: case UID_SEARCH:
            doSearch((ImapSearchCommandRequest) r, (ImapSearchCommandResponse) (resp = new ImapSearchCommandResponse(tag)));
            break;
        case FETCH: case UID_FETCH:
            doFetch((ImapFetchCommandRequest) r,
                    (ImapFetchCommandResponse) (resp = new ImapFetchCommandResponse(tag, r.getFetchAttributes())));
            break;
        case STORE: case UID_STORE:
            doStore((ImapStoreCommandRequest) r, resp);
            break;
        case COPY: case UID_COPY:
            doCopy((ImapCopyCommandRequest) r, resp);
            break;
        }
        return resp;
    }

    /** Turns the connection into TLS with the javax.net.ssl key settings. */
    private void startTls() throws IOException {
        SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket,
                strHostAddress, socket.getPort(), true);
        tls.setUseClientMode(false);
        tls.startHandshake();
        socket = tls;
        in = new TelnetInputStream(tls.getInputStream());
        counterOut.setOut(tls.getOutputStream());
    }

    private static class SwitchOutputStream extends FilterOutputStream {
        SwitchOutputStream(OutputStream out) {
            super(out);
        }

        void setOut(OutputStream out) {
            this.out = out;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }
    }
}
