package open.api.sdk.wlb.entity;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 服务器信息: one server of the weighted pick. It counts as valid until a scan says otherwise.
 */
public class ServerInfo {

	private String ip;

	private int port;

	private int weight;

	private volatile boolean valid = true;

	private AtomicLong accessTimes = new AtomicLong();

	public ServerInfo(String ip, int port, int weight) {
		this.ip = ip;
		this.port = port;
		this.weight = weight;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public int getWeight() {
		return weight;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public AtomicLong getAccessTimes() {
		return accessTimes;
	}

	public void incrAccessTimes() {
		accessTimes.incrementAndGet();
	}

}
