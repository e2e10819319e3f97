/*
 * Lists advertisement transfer operations whose code is the ordinal, so AD_SEND is 0 and AD_SEND2
 * is 6; reordering constants changes codes.
 */
package com.brirolor.uhome.merchant.enums;

import com.brirolor.util.DataToByte;

/**
 * 此类作用：广告下传方式
 */
public enum AdvDownload {

	AD_SEND,
	AD_RECV,
	AD_DELETE,
	AD_CLEAR,
	AD_GET,
	AD_GET_RESP,
	AD_SEND2,
	;
	private int typeValue;
	AdvDownload(){
		this.typeValue = this.ordinal();
	}
	AdvDownload(int typeValue){
		this.typeValue = typeValue;
	}
	
	public int getValue(){
		return typeValue;
	}
	public byte[] getByteValue(){
		return DataToByte.intTobyte(this.typeValue);
	}
}
