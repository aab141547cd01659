/*
 * A header plus ten player slots; every slot in the array starts as null.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_OUT_ROOMINFO_REPLY
{
	IGT_SOCK_MSG_HEADER  msgHdr = new IGT_SOCK_MSG_HEADER();

	IGT_SOCK_MSG_OUT_PLAYER_INFO	PlayerObj[] = new IGT_SOCK_MSG_OUT_PLAYER_INFO[10];


};
