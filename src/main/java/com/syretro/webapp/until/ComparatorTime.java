/*
 * Orders strings by the number in their second underscore-separated segment, larger first. Strings
 * without that segment sort after those with one, and a non-numeric segment makes Long.valueOf
 * throw.
 */
package com.syretro.webapp.until;

import java.util.Comparator;

public class ComparatorTime  implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        String [] lhss=lhs.split("_");
        if(lhss.length<2){
            return rhs.split("_").length<2?0:1;
        }
        long l1 = Long.valueOf(lhss[1]);
        lhss=rhs.split("_");
        if(lhss.length<2){
            return -1;
        }
        long l2 = Long.valueOf(lhss[1]);
        // newer timestamps sort first
        return l1<l2?1:l1>l2?-1:0;
    }
}
