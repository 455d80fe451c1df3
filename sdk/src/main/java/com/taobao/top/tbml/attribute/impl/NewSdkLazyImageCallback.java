/*
 * Reuses the image-path callback behavior unchanged, under a distinct subclass with no added
 * members.
 */
package com.taobao.top.tbml.attribute.impl;

public class NewSdkLazyImageCallback extends NewSdkImageCallback {

}
