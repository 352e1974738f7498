/*
 * Plain, mutable description of one payment channel, built mostly by PayModelEnum.getPayModelList
 * from the enum constants. There payName is the constant's name and the image flag becomes an int.
 */
package com.lanveria.payment.model;

public class PayModel {
    private String pmode, payName, payType, imageUrl, showVaule, payUrl;
    /**
     * The image flag is held as an int; getPayModelList stores 1 when the enum's isImgLocal is
     * true and 0 otherwise.
     */
    private int isImgLocal;

    // 如果需要做获取要显示文字的逻辑，所有支付模块的文字内容应该在大厅写入
    public PayModel() {

    }

    /**
     * Argument order differs from field order: isImgLocal comes fourth, before imageUrl, and
     * payUrl comes last.
     */
    public PayModel(String pmode, String payName, String payType,
            int isImgLocal, String imageUrl, String showVaule, String payUrl) {
        this.pmode = pmode;
        this.payName = payName;
        this.payType = payType;
        this.isImgLocal = isImgLocal;
        this.imageUrl = imageUrl;
        this.showVaule = showVaule;
        this.payUrl = payUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    /**
     * Returns the stored int flag, not a boolean; it is 1 or 0 when built by getPayModelList.
     */
    public int isImgLocal() {
        return isImgLocal;
    }

    public String getPmode() {
        return pmode;
    }

    public void setPmode(String pmode) {
        this.pmode = pmode;
    }

    public String getPayName() {
        return payName;
    }

    public void setPayName(String payName) {
        this.payName = payName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setImgLocal(int isImgLocal) {
        this.isImgLocal = isImgLocal;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShowVaule() {
        return showVaule;
    }

    public void setShowVaule(String showVaule) {
        this.showVaule = showVaule;
    }

    /**
     * Renders every field as name: value pairs inside braces, with a trailing comma and null
     * fields printed as null.
     */
    public String toString() {
        return "{"+"payName: " + payName + ", pmode: " + pmode + ", payType: "
                + payType + ", isImgLocal: " + isImgLocal + ", imageUrl: "
                + imageUrl + ", showVaule: " + showVaule + ", payUrl: "
                + payUrl + ", }";
    }
}
