/*
 * Picks a server for each call by weighted least access. init stores the server list and starts a
 * ScanServer on that same list, so the valid flags the scanner writes are the ones getServerInfo
 * reads. Before init the list is empty and selection returns null.
 */
package open.api.sdk.wlb.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import open.api.sdk.wlb.entity.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WlbServer{
	
	private static final Logger log = LoggerFactory.getLogger(WlbServer.class);
	
	private static volatile List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();
	private static ScanServer scanServer = null;
	private static ExecutorService executor = Executors.newCachedThreadPool();
	
	public static void init(List<ServerInfo> _serverInfoList) {
		serverInfoList=_serverInfoList;
		scanServer = new ScanServer(serverInfoList);
		executor.submit(scanServer);
	}
	
	
	/**
	 * 选取访问次数与权重之比最小的可用服务器
	 */
	public static ServerInfo getServerInfo(){
		double scale = Double.MAX_VALUE;
		double scaleTemp = 0;
		ServerInfo serverInfoTemp = null;
		for (ServerInfo serverInfo : serverInfoList) {
			// Servers that are null, marked invalid or without a positive weight are skipped; if
			// none remain, the method returns null.
			if(serverInfo != null&&serverInfo.isValid() && serverInfo.getWeight() >0){
				//TODO，此处如若是使用比例比较，使用bigdecimal后比较可能会合理。
				scaleTemp = serverInfo.getAccessTimes().longValue()*1.0/serverInfo.getWeight();
				// Strict less-than keeps the first of tied servers; e.g. A with 10 accesses and
				// weight 5 (2.0) beats B with 9 and weight 3 (3.0), and A's count becomes 11.
				if(scaleTemp < scale){
					scale = scaleTemp;
					serverInfoTemp = serverInfo;
				}
			}
		}
		if(serverInfoTemp!=null){
			serverInfoTemp.incrAccessTimes();
		}
		return serverInfoTemp;
	}

}
