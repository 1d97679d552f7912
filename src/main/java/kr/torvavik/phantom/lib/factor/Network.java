package kr.torvavik.phantom.lib.factor;

/**
 * Plain holder for the addresses of the current network, in dotted form.
 */
public class Network {

    private String ip;
    private String netmask;
    private String subnet;
    private String gateway;
    private String dns;
    private String mac;

    public Network() {

    }

    public String getIp() {
        return ip;
    }

    public String getNetmask() {
        return netmask;
    }

    public String getSubnet() {
        return subnet;
    }

    public String getGateway() {
        return gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getMac() {
        return mac;
    }

    public void setIp( String ip ) {
        this.ip = ip;
    }

    public void setNetmask( String netmask ) {
        this.netmask = netmask;
    }

    public void setSubnet( String subnet ) {
        this.subnet = subnet;
    }

    public void setGateway( String gateway ) {
        this.gateway = gateway;
    }

    public void setDns( String dns ) {
        this.dns = dns;
    }

    public void setMac( String mac ) {
        this.mac = mac;
    }
}
