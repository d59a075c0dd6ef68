package app.vpn.client.model;

/**
 * One connection attempt: its time (ms), host and outcome; current marks the running one.
 */
public class ConnectionRecord {

    public boolean current;
    public boolean success;
    public long time;
    public String host;
}
