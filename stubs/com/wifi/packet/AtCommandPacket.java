/*
 * Stand-in for the Wi-Fi module's AT command packet (com.wifi.packet.AtCommandPacket): holds the
 * AT+ command fields the app fills in and joins into one configuration message.
 */
package com.wifi.packet;

public class AtCommandPacket {

    private String netMode;
    private String dhcpc;
    private String wifiConf;
    private String channel;
    private String netIp;
    private String netDns;
    private String remotePort;
    private String remoteIp;
    private String remotePro;
    private String mode;
    private String uart;
    private String netCommit;

    public String getNetMode() { return netMode; }
    public void setNetMode(String netMode) { this.netMode = netMode; }
    public String getDhcpc() { return dhcpc; }
    public void setDhcpc(String dhcpc) { this.dhcpc = dhcpc; }
    public String getWifiConf() { return wifiConf; }
    public void setWifiConf(String wifiConf) { this.wifiConf = wifiConf; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getNetIp() { return netIp; }
    public void setNetIp(String netIp) { this.netIp = netIp; }
    public String getNetDns() { return netDns; }
    public void setNetDns(String netDns) { this.netDns = netDns; }
    public String getRemotePort() { return remotePort; }
    public void setRemotePort(String remotePort) { this.remotePort = remotePort; }
    public String getRemoteIp() { return remoteIp; }
    public void setRemoteIp(String remoteIp) { this.remoteIp = remoteIp; }
    public String getRemotePro() { return remotePro; }
    public void setRemotePro(String remotePro) { this.remotePro = remotePro; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getUart() { return uart; }
    public void setUart(String uart) { this.uart = uart; }
    public String getNetCommit() { return netCommit; }
    public void setNetCommit(String netCommit) { this.netCommit = netCommit; }
}
