/*
 * Describes one city entry in the vote city list, pairing a SysCity and a ProductPhoto with the
 * recruitment's descriptive and status values. Every other field is a String, so dates, times,
 * status and flag arrive unparsed and callers convert them themselves. Accessors only store and
 * return references.
 */
package com.drabera.liekong.models;

/**描述：民航小姐票选里选择城市，城市列表
 */
public class VoteCityBean {
    private String informations;
    private ProductPhoto productPhoto;
    private SysCity sysCity;

    /**
     * Kept as text, so ids are compared as strings, not numbers.
     */
    private String id;
    /**
     * Stored exactly as received; together with expiryDate no format or order between the two is
     * checked here.
     */
    private String effectiveDate;
    private String expiryDate;
    private String name;
    private String status;
    private String cityid;
    private String oneofcoupons;
    private String firstauditEndTime;
    private String createTime;
    private String updateTime;
    private String flag;
    /**
     * This field has a getter but no setter in this class, so getPollInformations returns null
     * unless the field is assigned without a setter.
     */
    private String pollInformations;

    public void setInformations(String informations) {
        this.informations = informations;
    }

    public void setProductPhoto(ProductPhoto productPhoto) {
        this.productPhoto = productPhoto;
    }

    public void setSysCity(SysCity sysCity) {
        this.sysCity = sysCity;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setOneofcoupons(String oneofcoupons) {
        this.oneofcoupons = oneofcoupons;
    }

    public void setFirstauditEndTime(String firstauditEndTime) {
        this.firstauditEndTime = firstauditEndTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getInformations() {

        return informations;
    }

    public String getPollInformations() {
        return pollInformations;
    }

    public ProductPhoto getProductPhoto() {
        return productPhoto;
    }

    public SysCity getSysCity() {
        return sysCity;
    }

    public String getId() {
        return id;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getCityid() {
        return cityid;
    }

    public String getOneofcoupons() {
        return oneofcoupons;
    }

    public String getFirstauditEndTime() {
        return firstauditEndTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getFlag() {
        return flag;
    }
}
