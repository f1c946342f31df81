/*
 * Carries the newest version the server reports: a version code, the package address and a force
 * flag, each a plain field with a getter and setter.
 */
package com.zenbeza.colorimeter.retrofit.model;

/**
 * 服务端最新版本
 */
public class VersionModel {

    private Integer versionCode;
    private String url;//安装包地址
    /**
     * This is a boxed Integer that stays null when unset, so compare it with 1 through equals
     * rather than unboxing it.
     */
    private Integer isForce;//1:强制更新

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getIsForce() {
        return isForce;
    }

    public void setIsForce(Integer isForce) {
        this.isForce = isForce;
    }
}
