/*
 * Maps each packet type to a fixed integer code, which getValue returns as an int and getByteValue
 * returns as the bytes produced by DataToByte.intTobyte.
 */
package com.brirolor.uhome.merchant.enums;

import com.brirolor.util.DataToByte;

/**
 * 此类作用：数据包类型
 */
public enum PacketType {

	/**
	 * Codes are explicit and are not contiguous or in declaration order: TP_SENDSOFTVER is 528
	 * after TP_TRANSELECTRIC's 543, and TP_RETUPDATEMSG is 33.
	 */
	TP_CALL(0),//单呼
	TP_MAIL(1),
	TP_SIP(2),
	TP_WAP(3),
	TP_ALARM(4),//接警
	TP_GPRS(5),
	TP_PING(6),//PING
	TP_IPDOWN(7),//IP下传 信息
	TP_PICTURE(8),//图片
	TP_AFFICHE(9),
	TP_GUARD(10),//布防撤防
	TP_GUARDCARD(11),//门禁卡
	TP_USERCARD(12),
	TP_DOWNMUSIC(13),
	TP_IMAGE(14),
	TP_USERREFRESH(15),
	TP_GETUSERIP(16),
	TP_VERIFYPWD(17),
	TP_MONITOR(18),//监视
	TP_MONITOROVER(19),//停止监视
	TP_ELECTRIC(20),
	TP_BURROW(21),
	TP_CALLUSER(22),
	TP_SETSYSTIME(23),
	TP_IDCARDDOWN(24),
	TP_READIP(25),
	TP_USERIDRECORD(26),
	TP_PUBLICMAIL(27),
	TP_MEDIA(28),
	TP_DOWNANSWER(29),
	TP_COMPARELIST(30),
	TP_MP3TIMECTRL(31),
	TP_TESTROUTE(512),
	TP_NATBURROW(513),
	TP_RTPBURROW(514),
	TP_DEVCHECK(515),
	TP_UPDATEPROC(516),
	TP_UPDATEEND(517),
	TP_GETAPPVERSION(518),
	TP_ELEVATOR(519),
	TP_UPDATEMSG(520),
	TP_GETREMOTEPWD(521),
	TP_SETREMOTEPWD(522),
	TP_SENDMACTOSRV(539),
	TP_CHANGEROOMID(540),
	TP_TRANCMDBYSRV(541),
	TP_TRANSRTP(542),
	TP_TRANSELECTRIC(543),
	TP_SENDSOFTVER(528),
	TP_RETUPDATEMSG(33),
	TP_BUTTONALARM(530),
	TP_LOCALDEVID(531),
	TP_ADVERTISEMENT(532),
	TP_MESSAGE(533),//信息
	TP_CFG_SYSTEM(534),
	TP_ALARM2(535),
	TP_EXITAPPLICATION(536),
	TP_SYS_CONFIG(1280),
	TP_ROMOTECONFIG(1282),
	TP_VIDEO_CONFIG1(1536),
	TP_GETDEVADDR(2048),
	TP_RESPDEVADDR(32769),
	TP_GETCONFIGADDR(32770),
	TP_RESCONFIGADDR(32771),
	TP_WORKREG(32772),//工作登记信息
	TP_ONLINE(32773),//设备在线状态信息
	TP_DEVCTRLCOM(32774),
	TP_RTPDATA(32848),
	TP_CALLUSER2(32849),
	TP_RETCALLUSER2(32850),
	TP_NONE(32851)
	;
	/**
	 * Every constant passes an explicit code, so this holds that code, not the ordinal.
	 */
	private int typeValue;
	PacketType(){
		this.typeValue = this.ordinal();
	}
	PacketType(int typeValue){
		this.typeValue = typeValue;
	}
	
	/**
	 * Code and ordinal agree only through TP_MP3TIMECTRL (31); TP_RETUPDATEMSG has ordinal 49 but
	 * value 33, so lookups must use this value.
	 */
	public int getValue(){
		return typeValue;
	}
	public byte[] getByteValue(){
		return DataToByte.intTobyte(this.typeValue);
	}
}
