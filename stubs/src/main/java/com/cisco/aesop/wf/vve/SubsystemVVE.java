// Stands in for the workflow engine's VVE media subsystem: plays stored audio to a phone and records from it over RTP (G.711 u-law, 20 ms packets); registered in RMI.
package com.cisco.aesop.wf.vve;

import com.cisco.aesop.dbclient.DBHandle;
import com.cisco.aesop.dbclient.Database;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SubsystemVVE extends UnicastRemoteObject implements RemoteSubsystemVVE {
    static final String NAME = "com.cisco.aesop.wf.vve.SubsystemVVE";
    static final int WAV_HEADER = 58, PACKET = 160, SKIP = 5 * 8000;

    private static SubsystemVVE instance;
    private final HashMap sessions = new HashMap();
    private int lastId;
    private DBHandle db;

    /** One call: its play buffer and position, or its record socket. */
    static class Session {
        byte[] audio = new byte[0];
        int pos, seq;
        boolean paused, stopped;
        InetSocketAddress tx;
        DatagramSocket socket;
        int maxBytes;
    }

    SubsystemVVE() throws RemoteException {
        super();
    }

    /** Binds the subsystem in the RMI registry on this machine (creating the registry). */
    public static synchronized void start() throws Exception {
        Registry r;
        try {
            r = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        } catch (RemoteException e) {
            r = LocateRegistry.getRegistry("127.0.0.1");
        }
        instance = new SubsystemVVE();
        r.rebind(NAME, instance);
    }

    private synchronized Session session(String callId) throws RemoteException {
        Session s = (Session)sessions.get(callId);
        if (s == null)
            throw new RemoteException("no VVE session " + callId);
        return s;
    }

    private Database database() throws Exception {
        if (db == null)
            db = Database.register("vve", 4);
        return Database.getObject(db);
    }

    public synchronized String requestNewSession() {
        String id = "vve-" + (++lastId);
        sessions.put(id, new Session());
        return id;
    }

    public void terminateSession(String callId) {
        Session s;
        synchronized (this) {
            s = (Session)sessions.remove(callId);
        }
        if (s != null) {
            s.stopped = true;
            if (s.socket != null)
                s.socket.close();
        }
    }

    public synchronized int getSessionsCount() {
        return sessions.size();
    }

    /** Loads the stored audio (type 1, a large object oid) of each document, without WAV headers. */
    public void initPlay(String callId, Locale locale, ArrayList docs) throws RemoteException, VVEException {
        Session s = session(callId);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        Database d = null;
        try {
            for (int i = 0; i < docs.size(); i++) {
                VVEAudioDocument doc = (VVEAudioDocument)docs.get(i);
                if (doc.getType() != 1)
                    continue;
                if (d == null)
                    d = database();
                ByteArrayOutputStream docAudio = new ByteArrayOutputStream();
                d.getLargeObject(Integer.parseInt(doc.getId()), docAudio);
                byte[] b = docAudio.toByteArray();
                int start = b.length > WAV_HEADER && new String(b, 0, 4, "ISO-8859-1").equals("RIFF") ? WAV_HEADER : 0;
                all.write(b, start, b.length - start);
            }
        } catch (Exception e) {
            throw new VVEException("cannot load audio: " + e.getMessage());
        } finally {
            Database.freeObject(d);
        }
        s.audio = all.toByteArray();
    }

    public void setTxDestination(String callId, String host, int port) throws RemoteException {
        session(callId).tx = new InetSocketAddress(host, port);
    }

    /** Sends the audio as RTP packets, one each 20 ms, until the end or stopPlay. */
    public void play(String callId) throws RemoteException {
        Session s = session(callId);
        try (DatagramSocket out = new DatagramSocket()) {
            while (!s.stopped && s.pos < s.audio.length) {
                if (!s.paused) {
                    int n = Math.min(PACKET, s.audio.length - s.pos);
                    byte[] p = new byte[12 + n];
                    p[0] = (byte)0x80;
                    p[2] = (byte)(s.seq >> 8);
                    p[3] = (byte)s.seq;
                    int ts = s.seq++ * PACKET;
                    p[4] = (byte)(ts >> 24); p[5] = (byte)(ts >> 16); p[6] = (byte)(ts >> 8); p[7] = (byte)ts;
                    System.arraycopy(s.audio, s.pos, p, 12, n);
                    s.pos += n;
                    if (s.tx != null)
                        out.send(new DatagramPacket(p, p.length, s.tx));
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RemoteException("play failed", e);
        }
    }

    public void stopPlay(String callId) throws RemoteException {
        session(callId).stopped = true;
    }

    public void togglePlayPause(String callId) throws RemoteException {
        Session s = session(callId);
        s.paused = !s.paused;
    }

    public void rewind(String callId) throws RemoteException {
        Session s = session(callId);
        s.pos = Math.max(0, s.pos - SKIP);
        s.paused = false;
    }

    public void fastforward(String callId) throws RemoteException {
        Session s = session(callId);
        s.pos = Math.min(s.audio.length, s.pos + SKIP);
        s.paused = false;
    }

    /** Opens the port the phone sends its RTP to. */
    public OperationResults initRecord(String callId, int maxSizeSecs, String localHost) throws RemoteException, VVEException {
        Session s = session(callId);
        try {
            s.socket = new DatagramSocket(0, InetAddress.getByName(localHost));
        } catch (Exception e) {
            throw new VVEException("no RTP port: " + e.getMessage());
        }
        s.maxBytes = maxSizeSecs * 8000;
        return new OperationResults(s.socket.getLocalPort(), null, 0);
    }

    public void setRxTxPorts(String callId, String remoteHost, int remotePort, String localHost, int localPort) throws RemoteException {
        session(callId).tx = new InetSocketAddress(remoteHost, remotePort);
    }

    /** Keeps the RTP payload until stopRecord or the maximum size, then stores it as a u-law WAV large object. */
    public OperationResults record(String callId) throws RemoteException {
        Session s = session(callId);
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        try {
            while (!s.stopped && audio.size() < s.maxBytes) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.socket.receive(p);
                if (p.getLength() > 12)
                    audio.write(buf, 12, p.getLength() - 12);
            }
        } catch (Exception e) {
            // socket closed by stopRecord
        }
        byte[] data = audio.toByteArray();
        Database d = null;
        try {
            d = database();
            int oid = d.createLargeObject();
            d.writeLargeObject(wavHeader(data.length));
            d.writeLargeObject(data);
            d.closeLargeObject();
            d.commit();
            return new OperationResults(s.socket.getLocalPort(), String.valueOf(oid), data.length);
        } catch (Exception e) {
            throw new RemoteException("cannot store recording", e);
        } finally {
            Database.freeObject(d);
        }
    }

    public void stopRecord(String callId) throws RemoteException {
        Session s = session(callId);
        s.stopped = true;
        if (s.socket != null)
            s.socket.close();
    }

    /** RIFF/WAVE header of 58 bytes for 8 kHz mono G.711 u-law data. */
    static byte[] wavHeader(int len) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(WAV_HEADER).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(len + WAV_HEADER - 8).put("WAVEfmt ".getBytes()).putInt(18)
         .putShort((short)7).putShort((short)1).putInt(8000).putInt(8000).putShort((short)1).putShort((short)8).putShort((short)0)
         .put("fact".getBytes()).putInt(4).putInt(len).put("data".getBytes()).putInt(len);
        return b.array();
    }
}
