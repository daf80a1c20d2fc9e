/*
 * Writes Serializable objects to app-private files with Java serialization and reads them back. It
 * also judges whether a cache file is stale by comparing its last-modified age with a limit that
 * depends on network type. readObject does not check age, so callers that care about freshness
 * must call isCacheDataFailure themselves. saveObject and readObject report failure by returning
 * false or null.
 */
package com.oblerix.sanrenxing.cache;

import android.content.Context;

import com.oblerix.sanrenxing.utils.TDvice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 使用文件的形式读取object对象的工具类
 *
 */
public class CacheManager {

	
	private static long wifi_cache_time=5*60*1000;  //wifi缓存的有效时间:5分钟
	private static long other_cache_time=1*60*60*1000;    //其他网络缓存的有效时间:1小时
	
	// 存储一个对象数据
	public static boolean saveObject(Context ctx, Serializable ser, String file) {
		boolean flag = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of that name, so each save overwrites the
			// previous object.
			fos = ctx.openFileOutput(file, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(ser);
			oos.flush();
			// Set only after the write and flush succeed, so any exception leaves the result
			// false.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// If opening failed, the stream is still null and close throws; the empty catch
			// swallows that.
			try {
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return flag;
	}
	
	
	// 读取一个对象数据
	public static Serializable readObject(Context ctx, String file) {
		// Checking existence first lets a missing file return null without trying to open it.
		if (!isExistDataCache(ctx, file))
			return null;
		Serializable ser = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = ctx.openFileInput(file);
			ois = new ObjectInputStream(fis);
			ser = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// Any other failure, including a failed cast, also leaves ser null.
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = ctx.getFileStreamPath(file);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return ser;
	}

	// 判断缓存数据是否存在
	
	public static boolean isExistDataCache(Context context, String cachefile) {
		if (context == null) {
			return false;
		}
		File data = context.getFileStreamPath(cachefile);
		if (data.exists()) {
			return true;
		}
		return false;
	}
	
	
	/**
	 *  判断文件是否过期
	 *	如果存在,判断文件时间是否大于规定时间，大于则过期，小于则没有过期
	 */
	public static boolean isCacheDataFailure(Context context, String cachefile){
		//默认为false,文件不存在时不算过期
		boolean failure = false;
		File cache = context.getFileStreamPath(cachefile);
		if(cache.exists()){
			// Example: a file modified 6 minutes ago is 360000 ms old, above the 300000 ms WiFi
			// limit, so it is stale on WiFi but fresh on other networks until 3600000 ms.
			long existTime = System.currentTimeMillis()-cache.lastModified();
			int networktype=TDvice.getNetworkType();
			//1 为 WIFI
			if(networktype==1){
				failure = existTime > wifi_cache_time ? true : false;
			}else{
				failure = existTime > other_cache_time ? true : false;
			}
		}
		return failure;
	}
}
