/*
 * Sorting helpers: one reorders a map by the second string of each value, the other sorts a file
 * array so the most recently modified file comes first.
 */
package com.quadator.technobankai;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class sortmap {
	
	/**
	 * Copies the entries into a list, sorts them by value[1] and rebuilds a LinkedHashMap, which
	 * keeps that order. Each value becomes a new two-element array, so extra elements are dropped.
	 * A shorter array or a null value[1] throws.
	 */
	public Map<Integer, String[]> sortMap(Map<Integer, String[]> usersmap){
		List<Entry<Integer, String[]>> usersmaplist = new LinkedList<Entry<Integer, String[]>>(usersmap.entrySet());
		
		Collections.sort(usersmaplist, new EntryValueComparator());

		Map<Integer, String[]> sortedusersmap = new LinkedHashMap<Integer, String[]>();
		for (Map.Entry<Integer, String[]> entry : usersmaplist) {
			sortedusersmap.put(entry.getKey(), new String[]{entry.getValue()[0], entry.getValue()[1]});
		}
		return sortedusersmap;
	}
	
	class EntryValueComparator implements Comparator<Entry<Integer, String[]>> {
		@Override
		public int compare(Entry<Integer, String[]> e1, Entry<Integer, String[]> e2) {
			String v1 = e1.getValue()[1];
			String v2 = e2.getValue()[1];
			// String.compareTo is case-sensitive: "A" sorts before "b", so {1:[x,"b"], 2:[y,"A"]}
			// comes out with key 2 first. The sort is stable, so ties keep the input map's order.
			return v1.compareTo(v2);
		}
	}
	
	public File[] sortFiles(File[] files){
		// Sorts the given array in place and returns the same array.
		Arrays.sort(files, new LastModifiedComparator());
		return files;
	}
	
	// newest first
	class LastModifiedComparator implements Comparator<File>{
		@Override
		public int compare(File doc1, File doc2) {
			long fmodi1 = doc1.lastModified();
			long fmodi2 = doc2.lastModified();
			// Comparing instead of subtracting keeps the result exact for any pair of long values.
			// Equal times return 0, so those files keep their relative order.
			if(fmodi1>fmodi2) return -1;
			else if(fmodi1<fmodi2) return 1;
			else return 0;
		}
	}
	
}
