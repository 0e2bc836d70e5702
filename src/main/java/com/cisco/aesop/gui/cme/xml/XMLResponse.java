/*
 * Common base type returned by parseResponse, which callers cast to the concrete reply.
 */
package com.cisco.aesop.gui.cme.xml;

public abstract class XMLResponse
{
}
