package com.bramevik.supervpnfree.data;

import java.util.Set;

/**
 * What the engine needs for one connection: the location's gateway and the account.
 */
public class VpnProfile {
    public String name;
    public String gateway;
    public String username;
    public String password;
    /** Package names routed through the VPN when smart route is on, else null (all apps). */
    public Set<String> selectedApps;
}
