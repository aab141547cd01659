/*
 * Holds a single 32-character player name array, with no header field.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_OUT_PLAYER_INFO
{
	char 	cPlayerName[] = new char[32];	
}
