/*
 * Declares one lookup, getLongLat, that maps an address string to a location string.
 */
package com.taobao.tae.openservice.service;

public interface MapManager{

	public String getLongLat(String address);
	
}
