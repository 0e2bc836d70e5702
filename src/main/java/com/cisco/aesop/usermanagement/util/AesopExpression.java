/*
 * Either one condition on an attribute, a whole-value pattern match or an exact equality, or a
 * group of expressions joined by AND or OR; the constructor used decides which fields are set.
 */
package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.sysdbAccess;

import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * An attribute whose whole value matches a pattern or equals a value, or expressions joined by
 * AND or OR.
 */
public class AesopExpression extends AesopSysdbQuery {

    private String node, attr;
    private attrType type;
    private Perl5Pattern pattern;
    private String value;
    private AesopExpression[] parts;
    private AesopOperator op;

    public AesopExpression(String node, String attr, attrType type, Perl5Pattern pattern) {
        this.node = node;
        this.attr = attr;
        this.type = type;
        this.pattern = pattern;
    }

    public AesopExpression(String node, String attr, attrType type, String value) {
        this.node = node;
        this.attr = attr;
        this.type = type;
        this.value = value;
    }

    public AesopExpression(AesopExpression[] parts, AesopOperator op) {
        this.parts = parts;
        this.op = op;
    }

    boolean matches(String id, sysdbAccess entry) {
        // parts is set only by the grouping constructor, and then node, attr, value and pattern
        // stay null.
        if (parts != null)
            return combine(parts, op, id, entry);
        String v = value(entry, node, attr, type);
        // value wins when set; otherwise Perl5Matcher.matches requires the pattern to cover the
        // whole string, so a.* matches "alice" but not "xalice", and an absent attribute is tested
        // as "".
        return value != null ? v.equals(value) : new Perl5Matcher().matches(v, pattern);
    }
}
