/*
 * Pairs a parsed service URI with an optional list of backup IP addresses. addIpToDns registers
 * each of those IPs as a host entry for the URI's host name in a DnsManager.
 */
package com.evnodor.kaikeba.utils.qiniu.common;

import com.qiniu.android.dns.DnsManager;

import java.net.URI;
import java.net.URISyntaxException;

public final class ServiceAddress {
    public final URI address;
    public final String[] backupIps;

    public ServiceAddress(String address) {
        this(address, null);
    }

    public ServiceAddress(String address, String[] backupIps) {
        this.address = uri(address);
        // A null list becomes an empty array, so addIpToDns then loops zero times.
        this.backupIps = (backupIps == null ? new String[0] : backupIps);
    }

    /**
     * Returns null, after printing the stack trace, when the string does not parse as a URI.
     */
    private static URI uri(String address){
        URI uri = null;
        try {
            uri = new URI(address);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    public void addIpToDns(DnsManager dns) {
        for (String ip : backupIps) {
            dns.putHosts(address.getHost(), ip);
        }
    }
}
