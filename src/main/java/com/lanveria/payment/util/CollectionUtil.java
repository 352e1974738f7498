/*
 * Copies a map, or only the given keys, into a new HashMap; absent keys map to null.
 */
package com.lanveria.payment.util;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtil {
	public static <K,V> HashMap<K,V> copyFrom(Map<K,V> srcMap,K...keys){
		HashMap<K,V> copy = new HashMap<K, V>();
		if(keys.length == 0){
			copy.putAll(srcMap);
		}else{
			for (K key : keys) {
				copy.put(key, srcMap.get(key));
			}
		}
		return copy;
	}
}
