/*
 * Orders installed applications by their first install time, oldest first, looking each one up
 * through the supplied PackageManager. If either package cannot be found, the two compare as
 * equal.
 */
package com.quadator.technobankai;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

public class comparator implements Comparator<ApplicationInfo> {
    private final PackageManager mPackageManager;

    public comparator(PackageManager pm) {
        mPackageManager=pm;
    }

    @Override 
	public int compare(ApplicationInfo p1, ApplicationInfo p2) {
        long time1 = 0;
        long time2 = 0;
        // The result stays 0 when both install times are equal, or when a lookup throws before a
        // result is set.
        int r=0;
        try{
            time1 = mPackageManager.getPackageInfo(p1.packageName, 0).firstInstallTime;
            time2 = mPackageManager.getPackageInfo(p2.packageName, 0).firstInstallTime;
			
			// For example, times 100 and 200 give -1, so p1 sorts first.
			if(time1 <time2){
				r=-1;
			}
			
			if(time2 <time1){
				r=1;
			}
				
        }catch(PackageManager.NameNotFoundException n) {
		}
		
		// If either package is missing, the NameNotFoundException is swallowed and 0 is returned.
		return r;
	}
}
