/*
 * Reports the device's networks as short labels: ethernet, wifi, wimax, or for mobile links a
 * generation such as 2g, 3g or 4g. Both methods ask ConnectivityManager for every NetworkInfo and
 * classify each one the same way. They differ only in the filter: one keeps networks that are
 * available, the other keeps networks that are connected.
 */
package com.am.js;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class ConnectionInfoHelper {

	/**
	 * Returns one label for each available network of a known kind, in the order
	 * ConnectivityManager returns them.
	 */
	public static List<String> getAvailableNetworkList(Activity activity){
		ConnectivityManager connManager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoArr = connManager.getAllNetworkInfo();
		List<String> resultList = new ArrayList<String>();
		for (NetworkInfo info : infoArr) {
			// Availability only means a connection is possible; the link may not be up.
			if (info.isAvailable()){
				// Types other than these four are skipped without a label.
				if (info.getType()==ConnectivityManager.TYPE_ETHERNET){
					resultList.add("ethernet");
				} else if( info.getType() == ConnectivityManager.TYPE_WIFI){
					resultList.add("wifi");
				} else if (info.getType() == ConnectivityManager.TYPE_WIMAX){
					resultList.add("wimax");
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
					// Mobile networks are labelled by subtype. For example, GPRS gives "2g" and
					// UMTS gives "3g".
					if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT ||
						info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
						info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN)
					{
						resultList.add("2g");
					} else if(info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS){
                        resultList.add("3g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD ||
							(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 &&
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP )||
									info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE){
                        // HSPAP counts as 4g only when SDK_INT is at least HONEYCOMB_MR2. EHRPD
                        // and LTE count as 4g on any version.
                        resultList.add("4g");
					} else if (info.getSubtype() ==
							TelephonyManager.NETWORK_TYPE_UNKNOWN){
                        // Mobile subtypes outside every group above add nothing to the list.
                        resultList.add("unknown");
					}

				}
			}

		}
		// The list is empty when no network passes, and it can repeat a label, e.g. two available
		// wifi entries give "wifi" twice.
		return resultList;
	}
	/**
	 * Same classification as getAvailableNetworkList, but it keeps only networks whose link is up.
	 */
	public static List<String> getActiveNetwork(Activity activity){
		ConnectivityManager connManager =
				(ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infoArr = connManager.getAllNetworkInfo();
		List<String> resultList = new ArrayList<String>();
		for (NetworkInfo info : infoArr) {
			if (info.isConnected()){
				if (info.getType()==ConnectivityManager.TYPE_ETHERNET){
					resultList.add("ethernet");
				} else if( info.getType() == ConnectivityManager.TYPE_WIFI){
					resultList.add("wifi");
				} else if (info.getType() == ConnectivityManager.TYPE_WIMAX){
					resultList.add("wimax");
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE){
					if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_IDEN)
					{
                        resultList.add("2g");
					} else if(info.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_B ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSUPA ||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS){
                        resultList.add("3g");
					} else if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_EHRPD ||
							(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 &&
									info.getSubtype() == TelephonyManager.NETWORK_TYPE_HSPAP )||
							info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE){
                        resultList.add("4g");
					} else if (info.getSubtype() ==
							TelephonyManager.NETWORK_TYPE_UNKNOWN){
                        resultList.add("unknown");
					}

				}
			}

		}
		// An empty list means no classified network is connected.
		return resultList;
	}

}
