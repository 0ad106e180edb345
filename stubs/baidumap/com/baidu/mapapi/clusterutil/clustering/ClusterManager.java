/*
 * Stand-in for the Baidu map SDK (not served by any registry here)'s clustering utility: the cluster
 * manager (the app only names the type).
 */
package com.baidu.mapapi.clusterutil.clustering;

public class ClusterManager<T extends ClusterItem> {
}
