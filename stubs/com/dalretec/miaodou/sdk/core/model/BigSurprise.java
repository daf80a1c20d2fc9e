package com.dalretec.miaodou.sdk.core.model;

import java.io.Serializable;

/**
 * Stand-in for the lock vendor SDK's open-door bonus item (the vendor library can't be had). The
 * app only names the type; this stand-in hands out none.
 */
public class BigSurprise implements Serializable {
}
