/*
 * Holds the data exchanged with a web page and turns it into JSON through Gson in toString.
 */
package com.ct.realname.ui.kefu;

import com.google.gson.Gson;

/**
 * 与网页互传的数据：发给页面的 status（"0" 成功，"1" 失败）与 data（Base64 图片）；
 * 页面传来的 name、cardid（活体识别用的姓名、身份证号）。
 */
public class FaceVerityModel {

    private String status;
    private String data;
    private String name;
    private String cardid;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * status and data have only setters, and name and cardid have only getters, matching what goes
     * out to the page and what comes back from it.
     */
    public String getName() {
        return name;
    }

    public String getCardid() {
        return cardid;
    }

    /**
     * JSON 串，null 的字段不输出
     */
    @Override
    public String toString() {
        // A new Gson instance is built on every call.
        return new Gson().toJson(this);
    }
}
