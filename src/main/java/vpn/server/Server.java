/*
 * Serializable record for one VPN server entry with bean-style accessors, ordered by its count so
 * server lists can be sorted by that value.
 */
package vpn.server;

import app.util2.CommonUtils;

import java.io.Serializable;

public class Server implements Comparable<Server>, Serializable {
    public String ip;
    public String countryCode;
    public String countryName;
    public String cityName;
    public String sid;
    public int pingTime;
    /**
     * parseServers sets 500 when the entry has no usable "p" field; auto-select entries take 443
     * or the port of the server they copy.
     */
    public int port;
    /**
     * parseServers sets this to true only when the entry's "st" field is 1.
     */
    public boolean vip;
    /**
     * Sort key for compareTo; parseServers fills it from the entry's "c" field.
     */
    public int count;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getPingTime() {
        return pingTime;
    }

    public void setPingTime(int pingTime) {
        this.pingTime = pingTime;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * Lists the ip, country and city fields, ping time, vip, count and sid; port is not included.
     */
    @Override
    public String toString() {
        StringBuilder builder = CommonUtils.newBuilderFrom("Server{ip='");
        CommonUtils.appendCharSeq(builder, ip, '\'', ", countryCode='");
        CommonUtils.appendCharSeq(builder, countryCode, '\'', ", countryName='");
        CommonUtils.appendCharSeq(builder, countryName, '\'', ", cityName='");
        CommonUtils.appendCharSeq(builder, cityName, '\'', ", pingTime=");
        return builder.append(pingTime).append(", vip=").append(vip).append(", count=").append(count).append(", sid='")
                .append(sid).append('\'').append('}').toString();
    }

    /**
     * Orders ascending by count and gives 0 on equal counts, so Collections.sort keeps such
     * entries in their incoming order. Example: counts 5 and 2 give 1, placing the count-2 server
     * first.
     */
    @Override
    public int compareTo(Server o) {

        if (this.getCount() > o.getCount()) {
            return 1;
        } else if (this.getCount() < o.getCount()) {
            return -1;
        }else {
            return 0;
        }
    }

}
