/*
 * Data holder for one getVmList entry. It has getters only, with no setters or constructor, so the
 * shown code never assigns its fields. Any field may be null.
 */
package com.huawei.ahdp.wi;

/**
 * One desktop from getVmList. state is the server's power state text; a VM without a name or state
 * is dropped from the list by MainActivity.removeInvalidVms.
 */
public class VmModel {
    private String sid;
    private String name;
    private String state;
    private String vmDomain;
    private String groupId;
    private String dgId;
    private String farmId;

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getVmDomain() {
        return vmDomain;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getDgId() {
        return dgId;
    }

    public String getFarmId() {
        return farmId;
    }
}
