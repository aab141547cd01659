/*
 * Message type whose only field is a newly created header object.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_IN_ROOMINFO
{
	IGT_SOCK_MSG_HEADER  msgHdr = new IGT_SOCK_MSG_HEADER();
	

};
