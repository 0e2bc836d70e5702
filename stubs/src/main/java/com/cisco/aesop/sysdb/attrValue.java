// Stands in for the sysdb client library's attribute value: a string, number, or byte array.
package com.cisco.aesop.sysdb;

public class attrValue implements java.io.Serializable {
    Object v;

    public attrValue() { }
    public attrValue(String s) { v = s; }
    public attrValue(int i) { v = Integer.valueOf(i); }
    public attrValue(long l) { v = Long.valueOf(l); }
    public attrValue(double d) { v = Double.valueOf(d); }
    public attrValue(byte[] b) { v = b; }

    public static attrValue ip_addr(byte[] b) { return new attrValue(b); }

    public String str() {
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            if (b.length != 4)
                return new String(b);
            return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
        }
        return v == null ? null : v.toString();
    }

    public int int32() { return (int) int64(); }

    public long int64() {
        if (v instanceof Number)
            return ((Number) v).longValue();
        String s = str();
        return s == null || s.trim().length() == 0 ? 0 : (long) Double.parseDouble(s.trim());
    }

    public double float64() {
        if (v instanceof Number)
            return ((Number) v).doubleValue();
        String s = str();
        return s == null || s.trim().length() == 0 ? 0 : Double.parseDouble(s.trim());
    }

    public byte[] ip_addr() {
        if (v instanceof byte[])
            return (byte[]) v;
        String[] p = String.valueOf(v).split("\\.");
        byte[] b = new byte[p.length == 4 ? 4 : 0];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(p[i].trim());
        return b;
    }

    public int bin_sz() { return bin().length; }

    public void bin(byte[] out) { System.arraycopy(bin(), 0, out, 0, Math.min(out.length, bin_sz())); }

    byte[] bin() { return v instanceof byte[] ? (byte[]) v : v == null ? new byte[0] : str().getBytes(); }

    /** The value converted to type t, as the store keeps it. */
    attrValue as(attrType t) {
        if (v == null || t == null)
            return this;
        switch (t) {
        case STR: return new attrValue(str());
        case INT32: return new attrValue(int32());
        case INT64: case COUNT: return new attrValue(int64());
        case FLOAT64: return new attrValue(float64());
        case IPV4ADDR: return new attrValue(ip_addr());
        default: return new attrValue(bin());
        }
    }

    public String toString() { return str(); }

    /** Values are equal when they hold the same value (byte arrays by content). */
    public boolean equals(Object o) {
        if (!(o instanceof attrValue))
            return false;
        Object w = ((attrValue) o).v;
        if (v instanceof byte[] && w instanceof byte[])
            return java.util.Arrays.equals((byte[]) v, (byte[]) w);
        return v == null ? w == null : v.equals(w);
    }

    public int hashCode() {
        return v instanceof byte[] ? java.util.Arrays.hashCode((byte[]) v) : v == null ? 0 : v.hashCode();
    }
}
