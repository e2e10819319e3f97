/*
 * Builds byte arrays in which every packet starts with a 12-byte header: a 4-byte id, the total
 * packet size and the packet type. remoteLogin and respAdv each return one fixed-size packet,
 * while respAdvGet spreads all advertisements across as many packets as needed. Ids come from a
 * static counter shared by all instances, and each call assigns a new array to packetSend.
 */
package com.brirolor.uhome.merchant.net;

import com.brirolor.uhome.merchant.entity.Advertisement;
import com.brirolor.uhome.merchant.enums.AdvDownload;
import com.brirolor.uhome.merchant.enums.PacketType;
import com.brirolor.util.DataToByte;
import com.brirolor.util.MD5;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

//UDP协议封装
public class UDPProtocol {
	public static final String ENCODING = "GBK";
	private static int mLastId=0;
	/*
	 * 头部信息 PacketID 4字节 消息标示ID PacketSize 4字节 整个数据包大小 PacketType
	 * 4字节 数据包类型
	 */
	//数据包部分用到
	private byte[] id,packetSize,packetType,cmdType;
	
	private byte[] packetSend;
	
	//获取数据包标识
	public byte[] getPacketID(){
		mLastId++;
		// The first id handed out is 1. When the counter reaches Integer.MAX_VALUE it is reset and
		// 0 is returned, after which ids start again at 1.
		if(mLastId==Integer.MAX_VALUE) mLastId=0;
		return DataToByte.intTobyte(mLastId);
	}
	
	//远程登录数据包
	public byte[] remoteLogin(String psw,int elcTerId){
		
		// Layout: the header at 0–11, the terminal id at 12–15 and the password digest string's
		// bytes from 16. The digest must encode to at most 32 bytes to fit.
		packetSend=new byte[48];
		
		byte[] idelc = DataToByte.intTobyte(elcTerId);
		//数据包部具体内容
		id=getPacketID();//数据包id,4个字节
		packetSize=DataToByte.intTobyte(packetSend.length);//数据包大小，4个字节
		packetType = PacketType.TP_ELECTRIC.getByteValue();//数据包类型,4个字节
		
		//参数
		byte[]pswb=MD5.Md5(psw).getBytes();
		
		//命令号占4个字节 ,表示验证控制端密码TP_VERIFYPWD
		cmdType=DataToByte.intTobyte(PacketType.TP_VERIFYPWD.getValue());
	
		//合成数据
		System.arraycopy(id, 0, packetSend, 0, 4);
		System.arraycopy(packetSize, 0, packetSend, 4, 4);
		System.arraycopy(packetType, 0, packetSend, 8, 4);
		System.arraycopy(idelc, 0, packetSend, 12, 4);
		System.arraycopy(pswb, 0, packetSend, 16, pswb.length);
		
		return packetSend;
	}

	//响应广告更新通知
	public byte[] respAdv(int elcTerId,int statusCode) {
		
		// A fixed 24 bytes: the header, the terminal id at 12, the AD_RECV command at 16 and the
		// caller's status code at 20.
		packetSend=new byte[24];
	
		//数据包大小
		id=getPacketID();
		packetSize=DataToByte.intTobyte(packetSend.length);
		packetType = PacketType.TP_ADVERTISEMENT.getByteValue();
		
		/*head信息*/
		byte[] ided=DataToByte.intTobyte(elcTerId);
		byte[] cmdId = AdvDownload.AD_RECV.getByteValue();
		byte[] stateCode=DataToByte.intTobyte(statusCode);
		//是否接受广告数据更新
		
		//合成数据
		System.arraycopy(id, 0, packetSend, 0, 4);
		System.arraycopy(packetSize, 0, packetSend, 4, 4);
		System.arraycopy(packetType, 0, packetSend, 8, 4);
		//广告头信息
		System.arraycopy(ided, 0, packetSend, 12, 4);
		System.arraycopy(cmdId, 0, packetSend, 16, 4);
		//广告数据
		System.arraycopy(stateCode, 0, packetSend, 20, 4);
		
		return packetSend;
	}

	//发送广告信息
	public byte[][] respAdvGet(Map<Integer,ArrayList<Advertisement>> allAdvs, int elcTerId) throws UnsupportedEncodingException{
		//将所有广告数据存入一个List中
		List<Advertisement> advs = new ArrayList<Advertisement>();
		// Ads are flattened in the map's value iteration order, and that order decides which
		// packet and slot each ad lands in.
		Collection<ArrayList<Advertisement>> advc =  allAdvs.values();
		for(List<Advertisement> areaAdvs : advc){
			for (Advertisement adv : areaAdvs) {
				advs.add(adv);
			}
		}
		//广告总个数
		int fileCount = advs.size();
		//每个数据包的广告个数
		int maxPackCnt = 13;
		//封装广告数据时产生的数据包个数
		int packetCount = fileCount % maxPackCnt == 0 ? fileCount / maxPackCnt : fileCount / maxPackCnt +1;
		//用来存放封装广告数据的数据包
		byte[][] advInfos = new byte[packetCount][];
		
		//循环产生数据包
		for(int i=0;i<packetCount;i++){
			//数据包中广告所占数量
			int curPackfileCnt = maxPackCnt;			
			//若为最后一个数据包，封装的长度为所剩广告的长度
			if(i==packetCount-1){
				//构造数据包
				curPackfileCnt = fileCount - i * maxPackCnt;
				
				// 36 bytes per ad plus 36 more. With 30 ads, the last packet holds 30 - 2*13 = 4
				// ads and is 180 bytes, while a full packet is 504 bytes.
				packetSend=new byte[curPackfileCnt*36+36];
			}
			else
				packetSend=new byte[maxPackCnt*36+36];
		
			//数据包大小
			id=getPacketID();
			packetSize=DataToByte.intTobyte(packetSend.length);
			packetType = PacketType.TP_ADVERTISEMENT.getByteValue();
			
			byte[] ided=DataToByte.intTobyte(elcTerId);
			//head+data广告数据，共32个字节
			byte[] cmdId = AdvDownload.AD_GET_RESP.getByteValue();
			//data
			byte[] packetCntByte = DataToByte.intTobyte(packetCount);
			byte[] curPacketIdxByte = DataToByte.intTobyte(i);
			byte[] curPackfileCntByte = DataToByte.intTobyte(curPackfileCnt);
			
			//合成数据
			System.arraycopy(id, 0, packetSend, 0, 4);
			System.arraycopy(packetSize, 0, packetSend, 4, 4);
			System.arraycopy(packetType, 0, packetSend, 8, 4);
			//广告头信息
			System.arraycopy(ided, 0, packetSend, 12, 4);
			System.arraycopy(cmdId, 0, packetSend, 16, 4);
			System.arraycopy(packetCntByte, 0, packetSend, 20, 4);
			System.arraycopy(curPacketIdxByte, 0, packetSend, 24, 4);
			System.arraycopy(curPackfileCntByte, 0, packetSend, 28, 4);
			
			//广告数据
			//将每个广告放入数据包中
			for(int j=0 ; j<curPackfileCnt ; j++){
				// Slot j of packet i holds ad i*13+j, so slot 0 of packet 1 is the fourteenth ad.
				Advertisement adv = advs.get(i*maxPackCnt+j);
				byte[] adAreaNoByte = DataToByte.intTobyte(adv.getAreaNum());
				// Each 36-byte entry is the area number followed by the GBK file name, and a name
				// shorter than 32 bytes leaves zero padding.
				byte[] advFileNameByte = adv.getFileName().getBytes(ENCODING);
				System.arraycopy(adAreaNoByte, 0, packetSend, 32+j*36 , 4);
				System.arraycopy(advFileNameByte, 0, packetSend, 32+j*36+4 , advFileNameByte.length);	
				
			}
			
			//添加数据包数组
			advInfos[i]=packetSend;
		}
		
		return advInfos;
	}
}
