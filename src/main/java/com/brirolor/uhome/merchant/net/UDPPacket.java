/*
 * Pairs a DatagramPacket with a send time, a type tag and two counters: sendTimes starts at 0 and
 * totalTimes comes from the caller. The first constructor resolves the host by name, which can
 * throw UnknownHostException, then stamps the current time and tags the packet "ELEC".
 */
package com.brirolor.uhome.merchant.net;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class UDPPacket{
	public DatagramPacket packet=null;
	public Date sendDate=null;			//发送时间
	public String packetType="";
	public int sendTimes=0;
	public int totalTimes=0;
	
	public UDPPacket(String ip,int total,byte[]packedData,int port) throws UnknownHostException{
		this.packet=new DatagramPacket(packedData,packedData.length,InetAddress.getByName(ip),port);
		this.sendDate=new Date();
		this.packetType="ELEC";
		this.totalTimes=total;
	}
	
	public UDPPacket(DatagramPacket _pk,Date _d,String _type,int total)
	{
		this.packet=_pk;
		this.sendDate=_d;
		this.packetType=_type;
		this.totalTimes=total;
	}
}
