/*
 * Holds one activity notice read from a SOAP object: its caption, HTML content and publish time.
 * The natural order puts the newest first, so sorting a list leaves the latest notice at index 0.
 */
package com.brirolor.uhome.merchant.entity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;

/**
 * 最新活动，按发布时间排序，最新的在前
 */
public class MovementCall implements Serializable, Comparable<MovementCall> {

	private static final long serialVersionUID = 1L;

	private String caption; // 活动标题
	private String context; // 活动内容（HTML）
	private Date createTime; // 发布时间

	public MovementCall(SoapObject soapObj) throws ParseException {
		caption = soapObj.getPropertyAsString("MC_Caption");
		context = soapObj.getPropertyAsString("MC_Context");
		// The text must start with this pattern, e.g. 2014-03-05T08:30:00, read in the default
		// time zone; anything that does not match makes the constructor throw ParseException.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		createTime = formatDate.parse(soapObj.getPropertyAsString("MC_CreateTime"));
	}

	public String getCaption() {return caption;}
	public String getContext() {return context;}
	public Date getCreateTime() {return createTime;}

	@Override
	public int compareTo(MovementCall another) {
		// The arguments are reversed, so a later createTime on this object gives a negative result
		// and sorts it first.
		return another.createTime.compareTo(createTime);
	}
}
