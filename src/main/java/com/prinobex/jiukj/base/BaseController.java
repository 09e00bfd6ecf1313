package com.prinobex.jiukj.base;

/**
 * Receives a reply's status: ApiParser.parseEnvelope sets status to the reply's "ok" (100 is
 * success).
 */
public class BaseController {
    /**
     * Set from the reply's "ok" field; 100 means the call succeeded.
     */
    public int status;
}
