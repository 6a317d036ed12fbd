/*
 * Background thread that rechecks the list it was given every ten seconds and rewrites each
 * server's valid flag, which WlbServer.getServerInfo reads when choosing a server.
 */
package open.api.sdk.wlb.service;

import java.util.ArrayList;
import java.util.List;

import open.api.sdk.wlb.entity.ServerInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时检测地址可用性
 */
public class ScanServer extends Thread{
	
	private static final Logger log = LoggerFactory.getLogger(ScanServer.class);
	
	private List<ServerInfo> serverInfoList = new ArrayList<ServerInfo>();
	
	
	public ScanServer(List<ServerInfo> serverInfoList) {
		this.serverInfoList = serverInfoList;
	}

	@Override
	public void run() {
		// Runs until interrupted; any other exception drops only the current pass.
		while(true){
			try{
				// A thread joining itself waits out the full timeout, so this pauses ten seconds
				// before each pass and throws InterruptedException if interrupted.
				Thread.currentThread().join(10000);
				for (ServerInfo serverInfo : serverInfoList) {
					 if(isValid(serverInfo))
						 serverInfo.setValid(true);
					 else
						 serverInfo.setValid(false);
				}
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
				return;
			}catch(Exception e){
				log.error("scan server error", e);
			}
		}
	}
	
	/**
	 * Valid only when the current millisecond count is an exact multiple of the port; a port of
	 * zero throws ArithmeticException, which run logs before the next pass.
	 */
	private boolean isValid(ServerInfo serverInfo){
		if(System.currentTimeMillis()%serverInfo.getPort() == 0)
			return true;
		else
			return false;
	}

}
