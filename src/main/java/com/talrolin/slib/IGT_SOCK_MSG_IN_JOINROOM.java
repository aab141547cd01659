/*
 * Message type carrying a header and a 32-character player name array.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_IN_JOINROOM
{
	IGT_SOCK_MSG_HEADER  msgHdr = new IGT_SOCK_MSG_HEADER();
	
	char cPlayerName[] = new char[32];

};
