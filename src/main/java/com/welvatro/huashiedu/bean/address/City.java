package com.welvatro.huashiedu.bean.address;

/**
 * 市
 */
public class City extends Area {}
