/*
 * Abstract BUBase with no added members; BUCache extends it.
 */
package com.pelvobex.clientlib.model;

public abstract class BUManager extends BUBase {

}
