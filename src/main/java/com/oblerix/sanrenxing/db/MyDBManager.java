package com.oblerix.sanrenxing.db;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The app's one xUtils database, holding the keys, the open-door records and the renewal checks.
 */
public class MyDBManager {

	public static DbManager keysDBDao;

	public static void init() {
		DbManager.DaoConfig config = new DbManager.DaoConfig()
				.setDbName("sanrenxing.db")
				.setDbVersion(1)
				.setAllowTransaction(true);
		try {
			keysDBDao = x.getDb(config);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
