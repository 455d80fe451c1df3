/*
 * Adds nothing to ScriptSrcAttributeCallback; it makes the same callback available in this
 * package.
 */
package com.taobao.tae.grid.tbml;

import com.taobao.tae.sdk.app.util.ScriptSrcAttributeCallback;

public class ScriptScrAttributeCallback extends ScriptSrcAttributeCallback {}
