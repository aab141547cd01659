/*
 * Game-finish reply message that carries only a freshly created message header.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_OUT_GAMEFINISH_REPLY
{
	IGT_SOCK_MSG_HEADER  msgHdr = new IGT_SOCK_MSG_HEADER();

};
