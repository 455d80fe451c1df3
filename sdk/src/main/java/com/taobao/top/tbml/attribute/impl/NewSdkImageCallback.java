/*
 * Makes the SDK's image-path attribute callback usable wherever a TBML AttributeCallback is
 * expected.
 */
package com.taobao.top.tbml.attribute.impl;

import com.taobao.tae.sdk.api.filter.ImagePathAttributeCallback;
import com.taobao.top.tbml.attribute.AttributeCallback;

public class NewSdkImageCallback extends ImagePathAttributeCallback implements AttributeCallback {

}
