/*
 * Checks how usermanagement queries match values stored in the sysdb root. Each test declares its
 * attribute through a producer on "/", sets a value, then evaluates single expressions, attribute
 * queries by search type, AND/OR combinations and id filters against it.
 */
package com.cisco.aesop.usermanagement.util;

import static org.junit.Assert.*;

import com.cisco.aesop.sysdb.attrType;
import com.cisco.aesop.sysdb.attrValue;
import com.cisco.aesop.sysdb.sysdbAccess;
import com.cisco.aesop.sysdb.sysdbProducer;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.Perl5Pattern;
import org.junit.Test;

public class QueryTest {

    @Test
    public void expressionsMatchWholeValuesAndCombine() throws Exception {
        sysdbAccess e = new sysdbAccess("/");
        new sysdbProducer("/").node_attach("<attrList><attrDecl><node>QueryTestName</node><attr>commonName</attr></attrDecl></attrList>");
        e.set("QueryTestName", "commonName", new attrValue("Alice Smith"));
        // Compiled with option flags 9. The test expects the uppercase glob *SMITH* to match
        // "Alice Smith".
        Perl5Pattern smith = (Perl5Pattern) new GlobCompiler().compile("*SMITH*", 9);
        // Without wildcards, "alice" has to match the whole value, so against "Alice Smith" this
        // expression is the miss.
        Perl5Pattern alice = (Perl5Pattern) new GlobCompiler().compile("alice", 9);
        AesopExpression hit = new AesopExpression("QueryTestName", "commonName", attrType.STR, smith);
        AesopExpression miss = new AesopExpression("QueryTestName", "commonName", attrType.STR, alice);
        // OR needs one matching part (hit) and AND needs all of them, so the same pair gives true
        // and then false.
        assertTrue(new AesopExpression(new AesopExpression[] {hit, miss}, AesopOperator.OR).matches("a", e));
        assertFalse(new AesopExpression(new AesopExpression[] {hit, miss}, AesopOperator.AND).matches("a", e));
        // An attribute that was never declared gives false rather than an exception.
        assertFalse(new AesopExpression("QueryTestName", "none", attrType.STR, smith).matches("a", e));
    }

    @Test
    public void attributeQueriesCompareBySearchType() throws Exception {
        sysdbAccess e = new sysdbAccess("/");
        new sysdbProducer("/").node_attach("<attrList><attrDecl><node>QueryTestNumbers</node><attr>primaryExtension</attr></attrDecl></attrList>");
        e.set("QueryTestNumbers", "primaryExtension", new attrValue("5551234"));
        String[] values = {"555", "234", "512", "5551234"};
        // Against the stored value "5551234", search types 1 to 4 act as start, end, inner part
        // and exact match: "555", "234", "512" and "5551234" each match under their own type.
        for (int type = 1; type <= 4; type++) {
            assertTrue(new AesopAttributeQuery("QueryTestNumbers", "primaryExtension", attrType.STR, values[type - 1], type).matches("u", e));
            // "512" sits only in the middle of 5551234, so it matches under type 3 alone.
            assertEquals(type == 3, new AesopAttributeQuery("QueryTestNumbers", "primaryExtension", attrType.STR, "512", type).matches("u", e));
        }
        // Exact "1" fails and exact "5551234" matches, so OR holds and AND does not.
        AesopSysdbQuery[] parts = {new AesopAttributeQuery("QueryTestNumbers", "primaryExtension", attrType.STR, "1", 4),
            new AesopAttributeQuery("QueryTestNumbers", "primaryExtension", attrType.STR, "5551234", 4)};
        assertTrue(new AesopComplexQuery(parts, AesopOperator.OR).matches("u", e));
        assertFalse(new AesopComplexQuery(parts, AesopOperator.AND).matches("u", e));
    }

    @Test
    public void filtersMatchTheIdLiterallyOrAsARegularExpression() throws Exception {
        // With both flags true, "J.Doe" matches "j.doe" regardless of case but not "jxdoe", so the
        // dot is taken literally.
        assertTrue(new AesopFilter("J.Doe", true, true).matches("j.doe", null));
        assertFalse(new AesopFilter("J.Doe", true, true).matches("jxdoe", null));
        // With the last flag false, the same pattern no longer matches the lowercase id.
        assertFalse(new AesopFilter("J.Doe", true, false).matches("j.doe", null));
        // The one-argument form treats "(.*)" as a pattern that matches any id.
        assertTrue(new AesopFilter("(.*)").matches("anyone", null));
    }
}
