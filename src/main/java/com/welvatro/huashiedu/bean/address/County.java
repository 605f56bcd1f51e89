package com.welvatro.huashiedu.bean.address;

/**
 * 区/县
 */

public class County extends Area {}
