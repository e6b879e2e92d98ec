package com.cloudtech.ads.core;

/**
 * Stand-in for the CloudTech SDK's CTVideo: a loaded rewarded video, handed back by a load and
 * passed to the show.
 */
public class CTVideo {
}
