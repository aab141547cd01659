/*
 * Holds just one freshly created header instance and no other data.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_IN_UPDATERATING_INFO
{
	IGT_SOCK_MSG_HEADER  msgHdr = new IGT_SOCK_MSG_HEADER();
	
};
