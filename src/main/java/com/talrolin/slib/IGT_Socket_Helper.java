/*
 * Holds shared state for socket messages: a 1024-byte read buffer with its position, four
 * fixed-size send buffers, ten-entry player tables, and one object per request and reply message.
 * It declares no methods, and its protected fields can be reached from subclasses and from this
 * package.
 */
package com.talrolin.slib;

class IGT_Socket_Helper{

	protected byte[] bReadBuff = new byte[1024 ];
	protected byte bSend_Join_Req_Buff[] = new byte[70];
	protected byte bSend_RoomInfo_Req_Buff[] = new byte[35];
	protected byte bSend_GameFinish_Req_Buff[] = new byte[40];
	protected byte bSend_UpdateRating_Info_Req_Buff[] = new byte[35];

	protected byte[] tempInt = new byte[4];
	/**
	 * These player arrays hold ten entries, the same count as the PlayerObj array in the room-info
	 * reply object.
	 */
	protected String[] strPlayerNames  = new String[10];

	protected int ServerID = 0;
	protected int nRankList[] = new int[10];
	protected int ncurRecvBuffPos = 0;

	protected int[] nPlayerType = new int[10];
	protected int[] nPlayingAgain = new int[10];
	/**
	 * 32 bytes, the same length as the 32-character name arrays in the message types.
	 */
	private final byte bPlayerNameBuff[] = new byte[32];

	private final IGT_SOCK_MSG_IN_JOINROOM		JoinRoom_Req_Obj		= new IGT_SOCK_MSG_IN_JOINROOM();
	private final IGT_SOCK_MSG_IN_ROOMINFO		RoomInfo_Req_Obj		= new IGT_SOCK_MSG_IN_ROOMINFO();
	private final IGT_SOCK_MSG_IN_GAMEFINISH	GameFinish_Req_Obj		= new IGT_SOCK_MSG_IN_GAMEFINISH();
	private final IGT_SOCK_MSG_IN_UPDATERATING_INFO UpdateRating_Req_obj = new IGT_SOCK_MSG_IN_UPDATERATING_INFO();


	protected IGT_SOCK_MSG_OUT_JOINROOM_REPLY	JoinRoom_Reply_Obj		= new IGT_SOCK_MSG_OUT_JOINROOM_REPLY();
	protected IGT_SOCK_MSG_OUT_ROOMINFO_REPLY	RoomInfo_Reply_Obj		= new IGT_SOCK_MSG_OUT_ROOMINFO_REPLY();
	protected IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY	GameFinish_Reply_Obj	= new IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY();

	
	
	
}
