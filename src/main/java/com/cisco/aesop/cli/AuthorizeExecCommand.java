package com.cisco.aesop.cli;

import java.io.IOException;

/**
 * An exec command that checks the caller's rights itself (ctx.operlist).
 */
public interface AuthorizeExecCommand extends Cloneable {
    Object clone();

    Response eval(AuthorizeCommandContext ctx) throws IOException;

    Response noeval(AuthorizeCommandContext ctx) throws IOException;
}
