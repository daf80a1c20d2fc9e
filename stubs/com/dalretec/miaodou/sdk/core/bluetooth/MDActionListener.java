package com.dalretec.miaodou.sdk.core.bluetooth;

import com.dalretec.miaodou.sdk.core.model.BigSurprise;
import com.dalretec.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

/**
 * Stand-in for the lock vendor SDK's callback interface (the vendor library can't be had).
 * MiaodouKeyAgent calls it on the main thread.
 */
public interface MDActionListener {

	void scaningDevices();

	void findAvaliableKey(MDVirtualKey mdVirtualKey);

	void onComplete(int action, MDVirtualKey mdVirtualKey);

	void onError(int action, int errCode);

	void onError(int action, int errorCode, MDVirtualKey mdVirtualKey);

	void onDisconnect();

	void onOpendoorGetSurpirsed(List<BigSurprise> list);
}
