package com.cisco.aesop.util;

/**
 * A user id and password packed into one hidden string of hex digits, the form in which
 * credentials are stored and shown in the running configuration. Decoding a string that is not
 * such a form throws NumberFormatException; a null or empty string gives an empty uid and password.
 */
public class Encode {

    private static final int KEY = 0x5a;

    private String uid = "";
    private String password = "";

    public Encode(String uid, String password) {
        this.uid = uid;
        this.password = password;
    }

    public Encode(String encoded) {
        if (encoded == null || encoded.length() == 0)
            return;
        if (encoded.length() % 2 != 0)
            throw new NumberFormatException("odd length: " + encoded);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < encoded.length(); i += 2)
            sb.append((char) (Integer.parseInt(encoded.substring(i, i + 2), 16) ^ KEY));
        String s = sb.toString();
        int sep = s.indexOf('\0');
        if (sep < 0)
            throw new NumberFormatException("no separator: " + encoded);
        uid = s.substring(0, sep);
        password = s.substring(sep + 1);
    }

    public String getUid() {
        return uid;
    }

    public String getPassword() {
        return password;
    }

    public String Encrypt() {
        String s = (uid == null ? "" : uid) + '\0' + (password == null ? "" : password);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            String h = Integer.toHexString((s.charAt(i) & 0xff) ^ KEY);
            sb.append(h.length() < 2 ? "0" + h : h);
        }
        return sb.toString();
    }
}
