package com.cloudtech.ads.vo;

/**
 * Stand-in for the CloudTech SDK's AdsNativeVO: the data of a native ad. This stand-in never
 * builds one.
 */
public class AdsNativeVO {
}
