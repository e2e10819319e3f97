package com.brirolor.uhome.merchant.entity;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * 广告信息
 */
public class Advertisement implements Serializable {
    /**
     * Must stay unchanged for previously serialized instances to read back.
     */
    private static final long serialVersionUID = -2692878690078116056L;
    private String advId;// 广告ID
    private String title;// 广告标题
    private int areaNum;// 所需要的分区数目
    private String fileName;// 本地保存的图片名
    /**
     * Transient fields are not serialized, so advDownUrl, b, serIp, advFile and tag come back as
     * null or 0 after deserialization.
     */
    private transient String advDownUrl;// 广告下载地址
    private String advUrl; // 广告链接
    private Date lastModified; // 最后修改时间
    private String type;// 图片类型
    /**
     * Transient, since Bitmap does not implement Serializable.
     */
    private transient Bitmap b; // 广告图片
    private transient String serIp; // 该参数不序列化
    private transient File advFile; // 该参数不序列化
    private transient int tag; // 该参数不序列化
    
    public Advertisement() {
        super();
    }
    
    /**
     * Builds one record from a SOAP reply; a null soapObject fails fast. Empty or anyType{}
     * strings become null through validateStr.
     */
    public Advertisement(SoapObject soapObject) {
        if (soapObject == null) {
            throw new NullPointerException("soapObject对象为空!");
        }
        title = validateStr(soapObject.getProperty("AD_Name").toString());    // 广告标题        
        advId = validateStr(soapObject.getProperty("AD_ID").toString());      // 广告ID
        // An empty or anyType{} value becomes null and leaves areaNum at 0.
        String areaNumStr = validateStr(soapObject.getProperty("AD_DevID").toString());  
        if (areaNumStr != null) {
            areaNum = Integer.parseInt(areaNumStr);                           // 所需要的分区数目
        }
        advDownUrl = validateStr(soapObject.getProperty("AD_PicPath").toString()); // 广告下载地址
        advUrl = validateStr(soapObject.getProperty("AD_PicLink").toString());
        type = validateStr(soapObject.getProperty("AD_Type").toString());     // 图片类型
        String dataStr = validateStr(soapObject.getProperty("AD_EditDate").toString());
        // The pattern has no zone, so the time is read in the device's default time zone. A bad
        // format or an empty date leaves lastModified null.
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            lastModified = dataStr == null ? null : formatDate.parse(dataStr); // 广告最后更新时间
        } catch (ParseException e) {
            Log.e("Advertisement", "服务器返回时间格式错误\n" + e.toString());
        }
    }

    public Bitmap getB() {
        return b;
    }

    public void setB(Bitmap b) {
        this.b = b;
    }

    /**
     * 获取广告id
     * 
     * @return the advId
     */
    public String getAdvId() {
        return advId;
    }

    /**
     * 设置广告id
     * 
     * @param advId
     *            the advId to set
     */
    public void setAdvId(String advId) {
        this.advId = advId;
    }

    /**
     * 获取广告文件供下载地址
     * 
     * @return the advDownUrl
     */
    public String getAdvDownUrl() {
        return advDownUrl;
    }

    /**
     * 设置广告文件供下载地址
     * 
     * @param advDownUrl
     *            the advDownUrl to set
     */
    public void setAdvDownUrl(String advDownUrl) {
        this.advDownUrl = advDownUrl;
    }

    /**
     * 获取广告文件类型
     * 
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * 设置广告文件类型
     * 
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 获取文件最后更新时间
     * 
     * @return the lastModified
     */
    public Date getLastModified() {
        return lastModified;
    }

    /**
     * 设置文件最后更新时间
     * 
     * @param lastModified
     *            the lastModified to set
     */
    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * 获取广告图片的服务器ip ，该属性不参与序列化
     * 
     * @return the serIp
     */
    public String getSerIp() {
        return serIp;
    }

    /**
     * 设置广告图片的服务器ip，该属性不参与序列化
     * 
     * @param serIp
     *            the serIp to set
     */
    public void setSerIp(String serIp) {
        this.serIp = serIp;
    }

    /**
     * 获取文件存放到本地的文件名
     * 
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件存放到本地的文件名
     * 
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the advUrl
     */
    public String getAdvUrl() {
        return advUrl;
    }

    /**
     * @param fileUrl
     *            the advUrl to set
     */
    public void setAdvUrl(String fileUrl) {
        this.advUrl = fileUrl;
    }

    /**
     * @return the tag
     */
    public int getTag() {
        return tag;
    }

    /**
     * @param tag
     *            the tag to set
     */
    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * @return the areaNum
     */
    public int getAreaNum() {
        return areaNum;
    }

    /**
     * @param areaNum
     *            the areaNum to set
     */
    public void setAreaNum(int areaNum) {
        this.areaNum = areaNum;
    }

    /**
     * @return the advFile
     */
    public File getAdvFile() {
        return advFile;
    }

    /**
     * @param advFile
     *            the advFile to set
     */
    public void setAdvFile(File advFile) {
        this.advFile = advFile;
    }

    /**
     * 比较广告id、分区数目、最后更新时间，不一致时按对象引用比较
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // An ad without an id or a date is equal only to itself.
        if (obj != null && obj instanceof Advertisement) {
            Advertisement adv = (Advertisement) obj;
            if (this.advId != null && this.advId.equals(adv.advId) && this.lastModified != null
                    && this.lastModified.equals(adv.lastModified) && this.areaNum == adv.areaNum) {
                return true;
            }
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (advId != null && lastModified != null) {
            return (advId.hashCode() * 31 + lastModified.hashCode()) * 31 + areaNum;
        }
        return super.hashCode();
    }

    /**
     * 检验字符串是否为空
     * 
     * @param str
     * @return
     */
    public String validateStr(String str) {
        // anyType{} is the text ksoap2 gives for an empty element; the match here ignores case.
        if (str == null || "".equals(str) || (str.equalsIgnoreCase("anyType{}"))) {
            return null;
        } else {
            return str;
        }
    }

    /**
     * 获取广告标题
     * 
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置广告标题
     * 
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Leaves out advUrl, serIp, advFile, tag and the bitmap.
     */
    @Override
    public String toString() {
        return "Advertisement [advId=" + advId + ", title=" + title + ", areaNum=" + areaNum + ", fileName="
                + fileName + ", advDownUrl=" + advDownUrl + ", type=" + type + ", lastModified=" + lastModified + "]";
    }

}
