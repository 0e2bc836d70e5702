package com.cisco.aesop.cli;

import java.util.List;

/**
 * A config command that checks the caller's rights itself (ctx.operlist).
 */
public interface AuthorizeConfigCommand extends AuthorizeExecCommand {
    Response nvgen(ModeState ms, Gram g, List words);
}
