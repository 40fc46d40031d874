/*
 * Holds a response with a VM list, an access network string, app entries, and a result code with
 * its description, filled through setters and read through getters. Three no-argument methods walk
 * the app list in order and do nothing when it is null or empty.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.permission.DeviceUtils;

import java.util.ArrayList;

public class GetVMListRsp {
    private ArrayList<VmModel> vms;
    private String accessNetwork;
    private ArrayList<AppModel> appInfos;
    /**
     * Stays 0, the int default, until setResultCode is called.
     */
    private int resultCode;
    private String resultDesc;
    
    public String getAccessNetwork(){
        return accessNetwork;
    }
    
    /**
     * Calls each entry's getAppCgyName and keeps no returned value.
     */
    public void getAppCgyName(){
        if(appInfos!=null&&appInfos.size()>0){
            for(AppModel model:appInfos){
                model.getAppCgyName();
            }
        }
    }
    
    public ArrayList<AppModel> getAppInfos(){
        return appInfos;
    }
    
    public int getResultCode(){
        return resultCode;
    }
    
    public String getResultDesc(){
        return resultDesc;
    }
    
    public ArrayList<VmModel> getVms(){
        return vms;
    }
    
    
    public void setAccessNetwork(String accessNetwork){
        this.accessNetwork = accessNetwork;
    }
    
    /**
     * Passes each entry's current category name, as returned by its own getter, back through its
     * setter.
     */
    public void setAppCgyName(){
        if(appInfos!=null&&appInfos.size()>0){
            for(AppModel model:appInfos){
                model.setAppCgyName(model.getAppCgyName());
            }
        }
    }
    
    public void setAppInfos(ArrayList<AppModel> appInfos){
        this.appInfos = appInfos;
    }
    
    /**
     * Fills each entry's HanYuPinYin value with its name after DeviceUtils.escapeNonAscii.
     */
    public void setHanYuPinYin(){
        if(appInfos!=null&&appInfos.size()>0){
            for(AppModel model:appInfos){
                model.setHanYuPinYin(DeviceUtils.escapeNonAscii(model.getName()));
            }
        }
    }
    
    public void setResultCode(int resultCode){
        this.resultCode = resultCode;
    }
    
    public void setResultDesc(String resultDesc){
        this.resultDesc = resultDesc;
    }
    
    
    public void setVms(ArrayList<VmModel> vms){
        this.vms = vms;
    }
}
