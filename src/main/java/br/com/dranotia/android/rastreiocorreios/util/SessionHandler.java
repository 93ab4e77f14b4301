/*
 * Keeps objects in memory by string key, backed by an unsynchronized HashMap; put overwrites
 * duplicates, and get returns null for absent keys.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import java.util.HashMap;
import java.util.Map;

public class SessionHandler {
	
	private final Map<String, Object> mapa = new HashMap<String, Object>();
	
	public void put(String key, Object obj){
		mapa.put(key, obj);
	}
	
	public Object get(String key){
		return mapa.get(key);
	}
}
