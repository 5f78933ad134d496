package com.ey.sdk.base.model;

/**
 * One pay order: what the game asks for, and what the channel answers.
 */
public class EasyOrder {
    private String productID;
    private String productName;
    private String productDesc;
    private String productType;
    /**
     * An int, so it cannot hold a fractional amount.
     */
    private int price;
    private String currency;
    private String cpOrderID;
    private String chOrderID;
    private String offerToken;
    private String token;
    /**
     * Stays false until setState is called.
     */
    private boolean state;
    /**
     * A text code, not a number.
     */
    private String code;
    private String msg;

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public String getChOrderID() {
        return chOrderID;
    }

    public void setChOrderID(String chOrderID) {
        this.chOrderID = chOrderID;
    }

    public String getOfferToken() {
        return offerToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        // token and offerToken are left out, so logging an order does not print them.
        return "EasyOrder{productID='" + productID + "', productName='" + productName + "', productDesc='" + productDesc
                + "', productType='" + productType + "', price=" + price + ", currency='" + currency
                + "', cpOrderID='" + cpOrderID + "', chOrderID='" + chOrderID + "', state=" + state
                + ", code='" + code + "', msg='" + msg + "'}";
    }
}
