/*
 * Declares an empty class with no fields or methods.
 */
package com.taobao.tae.sdk.api.json;

public class CatagoryJSONData {

}
