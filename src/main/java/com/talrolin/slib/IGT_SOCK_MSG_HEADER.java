/*
 * Empty header type that most socket message classes here hold as msgHdr.
 */
package com.talrolin.slib;

class IGT_SOCK_MSG_HEADER
{
};
