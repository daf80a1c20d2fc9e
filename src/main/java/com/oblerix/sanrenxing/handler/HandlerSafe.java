/*
 * Wraps the Android Handler so that one destroy call stops both sending, where sends return false,
 * and dispatching, where messages are dropped. Until then, dispatch runs the normal handling and
 * then blanks the message's fields and target. Exceptions from handling are caught and printed
 * unless the static debug flag, shared by all instances, is set.
 */
package com.oblerix.sanrenxing.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class HandlerSafe extends Handler {
	 static boolean isDebugMode = false;
	 
	 public static void setDebugMode(boolean mode)
	 {
		 isDebugMode = mode;
	 }
	 
	
	 public HandlerSafe()
	 {
		 super();
	 }

	 public HandlerSafe(Callback callback)
	 {
		 super(callback);
	 } 


	 public HandlerSafe(Looper looper)
	 {
		 super(looper);
	 }

	 
	 public HandlerSafe(Looper looper, Callback callback)
	 {
		 super(looper, callback);
	 } 

	
	 
	 private boolean isAlive = true;
	 
	 @Override
	 public boolean sendMessageAtTime(Message msg, long uptimeMillis)
	 {
		 return !isAlive ? false : super.sendMessageAtTime(msg, uptimeMillis);
	 }
	 

	 @Override
	 public void dispatchMessage(Message msg)
	 {
		 if (!isAlive)
		 {
			 return;
		 }
		 
		 if (isDebugMode)
		 {
			 super.dispatchMessage(msg);
		 }
		 else
		 {
			 try
			 {
				 super.dispatchMessage(msg);
			 }
			 catch (Exception e)
			 {
				 e.printStackTrace();
			 }
		 }
		 
		 // Reached only when handling returned or its exception was caught, so handleMessage must
		 // not keep msg for later use.
		 clearMsg(msg);
	 }
	 
	 public void clearMsg(Message msg)
	 {
		 msg.what = 0;
		 msg.arg1 = 0;
		 msg.arg2 = 0;
		 msg.obj = null;
		 msg.replyTo = null;
		 
		 msg.setTarget(null);
	 }
	 

	 /**
	  * 停止发送和分发消息
	  */
	 public void destroy()
	 {
		 isAlive = false;
	 }
	 
}
