/*
 * Map that also keeps its keys in a side list, in first-insertion order, so entries can be read by
 * position. put, remove and clear update the list and the map together.
 */
package com.belrovik.onetouch.common.wrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class IndexedLinkedHashMap<K,V> extends LinkedHashMap<K, V>{
	
	List<K> list_of_key=new ArrayList<K>();
	
	@Override
	public V put(K key, V value) {
		int found=list_of_key.indexOf(key);
		
		// A null value removes the key from both the map and the list instead of storing null.
		if(value==null)
			return remove(key);
		
		// Putting an existing key again keeps its original index: put a, put b, put a leaves a at
		// 0 and b at 1.
		if(found<0)
			list_of_key.add(key);
		else
			list_of_key.set(found, key);
		
		return super.put(key, value);
	}

	@Override
	public V remove(Object key) {
		int found=list_of_key.indexOf(key);
		
		if(found>=0)
			list_of_key.remove(found);
		
		return super.remove(key);
	}
	
	public K getKey(int index){
		return list_of_key.get(index);
	}

	public V getValue(int index){
		return get(list_of_key.get(index));
	}
	
	public List<K> getKeyList(){
		// Returns a copy, so callers cannot change the index order.
		List<K> list=new ArrayList<K>();
		list.addAll(list_of_key);
		return list;
	}
	
	@Override
	public void clear() {
		super.clear();
		list_of_key.clear();
	}
	

}
