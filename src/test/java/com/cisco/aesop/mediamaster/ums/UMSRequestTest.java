/*
 * Checks the audio client's requests against an in-process HTTP server and its stream helpers
 * directly. Before each case a loopback server on a free port records the raw query and body of
 * the last request and answers with fixed statistics headers. The cases send the statistics
 * request and the multipart upload through it, then read back what arrived. Without any server
 * they also check which certificates the upload's trust manager accepts, mark and reset on the
 * cache stream, and the frame counts and samples of sample-rate conversion.
 */
package com.cisco.aesop.mediamaster.ums;

import static org.junit.Assert.*;

import com.cisco.aesop.mediamaster.httpclient.protocol.SelfSignedCertX509TrustManager;
import com.cisco.aesop.mediamaster.httpclient.utility.UploadByteArrayCache;
import com.cisco.aesop.mediamaster.jsound.utility.JavaSoundHelper;
import com.cisco.aesop.mediamaster.jsound.utility.SampleRateConversionAudioInputStream;
import com.cisco.aesop.mediamaster.parameters.UMSVParameters;
import com.cisco.aesop.mediamaster.streams.ByteArrayCache;
import com.cisco.aesop.mediamaster.streams.ByteArrayCacheInputStream;
import com.cisco.aesop.mediamaster.ums.utils.UMSSourceUtils;
import com.cisco.aesop.transcode.jsound.AudioFormatSerializationUtils;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The statistics (download) and upload requests the applet sends to the message service, the
 * server certificate the upload accepts, and the streams the audio is read through.
 */
public class UMSRequestTest {

    /**
     * Started before and stopped after each case; port 0 lets the system pick a free port.
     */
    private HttpServer server;
    /**
     * Raw, still percent-encoded query of the last request, so encoded characters such as %2C can
     * be matched as sent.
     */
    private String query;
    /**
     * Body of the last request, decoded so that each byte becomes one char.
     */
    private String body;
    /**
     * Server address plus the "/vm" path, to which each case appends its own query.
     */
    private String base;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler for every path records the request and answers 200 with statistics headers,
        // whatever the operation code.
        server.createContext("/", ex -> {
            query = ex.getRequestURI().getRawQuery();
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = ex.getRequestBody();
            // Reads the body to its end one byte at a time; a request with no body leaves it
            // empty.
            for (int b; (b = is.read()) >= 0; ) in.write(b);
            // ISO-8859-1 maps each byte to one char, so the multipart text and the audio bytes can
            // both be searched as a string.
            body = in.toString("ISO-8859-1");
            // The statistics request reads its size, duration and part count from these headers.
            ex.getResponseHeaders().add("ums-stats-size", "16000");
            ex.getResponseHeaders().add("ums-stats-duration", "2000");
            ex.getResponseHeaders().add("ums-stats-part-count", "1");
            // A length of -1 sends the status with no response body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/vm";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test(timeout = 20000)
    public void statsRequestCarriesIdsAndPlayableFormats() throws Exception {
        UMSVParameters p = new UMSVParameters();
        // The URL's own query becomes parameters alongside the ones added next.
        p.parseAndSetUrlAndParameters(base + "?messageId=42");
        p.addAndSet("opCode", "getStats");
        p.addAndSet("streamId", "0");
        p.addAndSet("serializedFormats",
                AudioFormatSerializationUtils.getSerializedFormatList(JavaSoundHelper.getDefaultPlayableFormats()));
        UMSStreamStats stats = UMSSourceUtils.getPartStatistics(p);

        // Each parameter must reach the server in the query string.
        assertTrue(query, query.contains("messageId=42") && query.contains("opCode=getStats") && query.contains("streamId=0"));
        assertEquals(2000, stats.getDurationMillis());
        assertEquals(1, stats.getPartCount());
        // 18 is the length of "serializedFormats=", so the substring starts at the value, and
        // splitting at "&" drops the parameters after it.
        String sent = java.net.URLDecoder.decode(query.substring(query.indexOf("serializedFormats=") + 18).split("&")[0], "UTF-8");
        // The third entry of the default playable list must come back as signed PCM with 2-byte
        // frames, i.e. 16-bit mono.
        AudioFormat pcm = AudioFormatSerializationUtils.getDeserializedFormatArray(sent)[2];
        assertEquals(AudioFormat.Encoding.PCM_SIGNED, pcm.getEncoding());
        assertEquals(2, pcm.getFrameSize());
    }

    @Test(timeout = 20000)
    public void uploadPostsRecordingToTargetUrlWithItsQuery() throws Exception {
        UMSVParameters p = new UMSVParameters();
        // %2C is an encoded comma, and the assertion below expects it still encoded in the
        // upload's query.
        p.parseAndSetUrlAndParameters(base + "?userid=u1&recipients=1_a%2C1_b");
        p.addAndSet("opCode", "putAudio");
        ByteArrayCache cache = new ByteArrayCache("rec");
        cache.write("RIFF-data".getBytes("ISO-8859-1"), 0, 9);
        cache.close();
        // The part name and file name given here must show up in the multipart Content-Disposition
        // header.
        UploadByteArrayCache upload = new UploadByteArrayCache("newMessageFile", "SID-0", cache);
        // The upload goes to the GET URL built from the parameters, so the query carries the user,
        // recipients and operation code.
        upload.setServerUrl(new URL(p.getGetMethodUrlString(false)));

        assertTrue(upload.sendMultipartPostRequest());
        assertTrue(query, query.contains("userid=u1") && query.contains("opCode=putAudio")
            && query.contains("recipients=1_a%2C1_b"));
        assertTrue(body, body.contains("name=\"newMessageFile\"; filename=\"SID-0\""));
        assertTrue(body.contains("RIFF-data"));
    }

    @Test(timeout = 60000)
    public void uploadTrustsASelfSignedServerCertificateOnly() throws Exception {
        // A nanoTime suffix keeps keystore files from different runs apart in the shared temp
        // directory.
        File ks = new File(System.getProperty("java.io.tmpdir"), "ums-server-" + System.nanoTime() + ".p12");
        try {
            // Three key pairs in one keystore: a self-signed "appliance", a "ca" marked as an
            // authority with basic constraints, and an "issued" certificate with the same subject
            // name but signed by "ca".
            keytool(ks, "-alias", "appliance", "-dname", "CN=appliance");
            keytool(ks, "-alias", "ca", "-dname", "CN=ca", "-ext", "bc:c");
            keytool(ks, "-alias", "issued", "-dname", "CN=appliance", "-signer", "ca");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) { store.load(in, "secret".toCharArray()); }
            // Returns normally for the self-signed certificate and must throw CertificateException
            // for the one signed by the authority.
            SelfSignedCertX509TrustManager trust = new SelfSignedCertX509TrustManager(null);
            trust.checkServerTrusted(new X509Certificate[] { (X509Certificate) store.getCertificate("appliance") }, "RSA");
            try {
                trust.checkServerTrusted(new X509Certificate[] { (X509Certificate) store.getCertificate("issued") }, "RSA");
                fail("a certificate issued by an unknown authority is trusted");
            } catch (CertificateException expected) {
            }
        } finally {
            ks.delete();
        }
    }

    /**
     * Runs the JDK's own keytool to generate an RSA key pair into the keystore, failing the case
     * unless it exits with 0.
     */
    private static void keytool(File ks, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", ks.getPath(), "-storepass", "secret", "-keyalg", "RSA"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    @Test
    public void resetReturnsToTheMarkAfterASkip() throws Exception {
        ByteArrayCache cache = new ByteArrayCache("play");
        cache.write(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7 }, 0, 8);
        cache.close();
        ByteArrayCacheInputStream in = new ByteArrayCacheInputStream(cache, true);
        // After reading two bytes the position is 2; mark there, skip to 5, and reset must bring
        // the next read back to the byte value 2.
        in.read(new byte[2]);
        in.mark(8);
        assertEquals(3, in.skip(3));
        in.reset();
        assertEquals(2, in.read());
    }

    @Test(timeout = 20000)
    public void sampleRateConversionGivesTheTargetRatesLengthAndSamples() throws Exception {
        // 48000 to 8000 Hz is a factor of 6: 4800 frames become 800, and output frame 1 lands on
        // input frame 6, whose ramp value is 6*6 = 36.
        short[] down = convert(48000, 8000, 4800);
        assertEquals(800, down.length);
        assertEquals(36, down[1]);
        // Up by 6: 800 frames become 4800, and output frame 6 lands on input frame 1, value 6.
        short[] up = convert(8000, 48000, 800);
        assertEquals(4800, up.length);
        assertEquals(6, up[6]);
        // 4410 frames at 44100 Hz are 0.1 s, so 4800 at 48000 Hz; 44100 frames are 1 s, so 8000 at
        // 8000 Hz.
        assertEquals(4800, convert(44100, 48000, 4410).length);
        assertEquals(8000, convert(44100, 8000, 44100).length);
    }

    /** Converts a ramp (6 per frame) of mono 16-bit frames, reading until the end or 7 times the input. */
    private static short[] convert(float from, float to, int frames) throws Exception {
        byte[] pcm = new byte[frames * 2];
        // Little-endian 16-bit: low byte first, then bits 8 to 15 of the ramp value.
        for (int i = 0; i < frames; i++) { pcm[2 * i] = (byte) (6 * i); pcm[2 * i + 1] = (byte) (6 * i >> 8); }
        AudioInputStream in = new SampleRateConversionAudioInputStream(new AudioInputStream(new ByteArrayInputStream(pcm),
            new AudioFormat(from, 16, 1, true, false), frames), new AudioFormat(to, 16, 1, true, false));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        // Stops at end of stream or once the output reaches seven times the input size, so a
        // stream that never ends cannot loop forever.
        for (int n; out.size() < pcm.length * 7 && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        byte[] b = out.toByteArray();
        short[] samples = new short[b.length / 2];
        // Rebuilds each sample with the low byte unsigned and the high byte sign-extended by the
        // shift.
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
        return samples;
    }
}
