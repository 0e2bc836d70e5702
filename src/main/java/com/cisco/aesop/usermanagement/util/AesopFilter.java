package com.cisco.aesop.usermanagement.util;

import com.cisco.aesop.sysdb.sysdbAccess;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Pattern;

/**
 * A pattern the whole id of a user or group matches: compiled, a Perl5 regular expression, or a
 * name taken literally and/or without regard to case.
 */
public class AesopFilter extends AesopSysdbQuery {

    private Perl5Pattern pattern;

    public AesopFilter(Perl5Pattern pattern) {
        this.pattern = pattern;
    }

    public AesopFilter(String regex) throws MalformedPatternException {
        this(regex, false, false);
    }

    public AesopFilter(String name, boolean literal, boolean ignoreCase) throws MalformedPatternException {
        pattern = (Perl5Pattern) new Perl5Compiler().compile(literal ? Perl5Compiler.quotemeta(name) : name,
            ignoreCase ? Perl5Compiler.CASE_INSENSITIVE_MASK : Perl5Compiler.DEFAULT_MASK);
    }

    boolean matches(String id, sysdbAccess entry) {
        return new Perl5Matcher().matches(id, pattern);
    }
}
