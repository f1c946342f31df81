/*
 * Holds one cloud folder as a plain bean. It has the folder's descriptive strings, its counters
 * and flags, and a list of colour entries, each a nested ColorModelListDTO. Every field is read
 * and written only through its getter and setter, with no checks or conversion, so a value comes
 * back exactly as it was set. Numeric fields are boxed Integers, and all fields start as null, so
 * an unset number reads as null rather than 0.
 */
package com.zenbeza.colorimeter.retrofit.model;

import java.util.List;

/**
 * 云端文件夹（含色卡）
 */
public class FolderModel {

    /**
     * This is a String, so compare ids with equals, not ==.
     */
    private String id;
    private String name;
    private String company;
    private String remarks;
    private String operater;
    private String devType;//设备型号
    private String folderTime;
    /**
     * This value is stored separately from passwordState, and nothing here keeps the two
     * consistent.
     */
    private String password;
    private Integer collectState;//1:已收藏
    /**
     * Neither colorNumber nor colorModelCount is derived from colorModelList. Each holds only what
     * was set, so either can differ from the list's size.
     */
    private Integer colorNumber;
    private Integer colorModelCount;
    private Integer collectNumber;//收藏数
    private String uploadName;//上传者
    /**
     * This field is boxed, so an unset flag is null. Comparing it with Integer.valueOf(1) through
     * equals avoids the NullPointerException that unboxing null would throw.
     */
    private Integer passwordState;//1:需要密码
    /**
     * This is null until set. The getter returns the stored list itself, so changes made through
     * it show up in this folder.
     */
    private List<ColorModelListDTO> colorModelList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getOperater() {
        return operater;
    }

    public void setOperater(String operater) {
        this.operater = operater;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getFolderTime() {
        return folderTime;
    }

    public void setFolderTime(String folderTime) {
        this.folderTime = folderTime;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The getter returns null when the flag is unset, and assigning that null to an int throws
     * NullPointerException.
     */
    public Integer getCollectState() {
        return collectState;
    }

    public void setCollectState(Integer collectState) {
        this.collectState = collectState;
    }

    public Integer getColorNumber() {
        return colorNumber;
    }

    public void setColorNumber(Integer colorNumber) {
        this.colorNumber = colorNumber;
    }

    public Integer getColorModelCount() {
        return colorModelCount;
    }

    public void setColorModelCount(Integer colorModelCount) {
        this.colorModelCount = colorModelCount;
    }

    public Integer getCollectNumber() {
        return collectNumber;
    }

    public void setCollectNumber(Integer collectNumber) {
        this.collectNumber = collectNumber;
    }

    public String getUploadName() {
        return uploadName;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }

    public Integer getPasswordState() {
        return passwordState;
    }

    public void setPasswordState(Integer passwordState) {
        this.passwordState = passwordState;
    }

    public List<ColorModelListDTO> getColorModelList() {
        return colorModelList;
    }

    /**
     * Stores the caller's list without copying it, so the caller and this folder share one list.
     */
    public void setColorModelList(List<ColorModelListDTO> colorModelList) {
        this.colorModelList = colorModelList;
    }

    /**
     * 云端色卡
     */
    public static class ColorModelListDTO {

        /**
         * Every field of a colour entry is a String, including the spectrum start, end and step,
         * so numeric use needs parsing and handling of null.
         */
        private String id;
        private String folderId;
        private String colorName;
        private String colorData;//测量数据，每字节后加逗号
        private String devData;
        private String devSn;
        private String devType;
        private String imgUrl;
        private String remark;
        /**
         * Start, end and step are separate strings. Nothing here checks that start is below end or
         * that the step fits the range.
         */
        private String spectrumStep;
        private String spectrumStart;
        private String spectrumEnd;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFolderId() {
            return folderId;
        }

        public void setFolderId(String folderId) {
            this.folderId = folderId;
        }

        public String getColorName() {
            return colorName;
        }

        public void setColorName(String colorName) {
            this.colorName = colorName;
        }

        public String getColorData() {
            return colorData;
        }

        public void setColorData(String colorData) {
            this.colorData = colorData;
        }

        public String getDevData() {
            return devData;
        }

        public void setDevData(String devData) {
            this.devData = devData;
        }

        public String getDevSn() {
            return devSn;
        }

        public void setDevSn(String devSn) {
            this.devSn = devSn;
        }

        public String getDevType() {
            return devType;
        }

        public void setDevType(String devType) {
            this.devType = devType;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getSpectrumStep() {
            return spectrumStep;
        }

        public void setSpectrumStep(String spectrumStep) {
            this.spectrumStep = spectrumStep;
        }

        public String getSpectrumStart() {
            return spectrumStart;
        }

        public void setSpectrumStart(String spectrumStart) {
            this.spectrumStart = spectrumStart;
        }

        public String getSpectrumEnd() {
            return spectrumEnd;
        }

        public void setSpectrumEnd(String spectrumEnd) {
            this.spectrumEnd = spectrumEnd;
        }
    }
}
