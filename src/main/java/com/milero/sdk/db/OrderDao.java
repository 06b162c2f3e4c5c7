/*
 * Tracks payment orders in tab_order so that pending ones can be retried. saveOrder stores an
 * order with status 1 and retry 0, getPendingOrder picks a status-1 order with fewer than 10
 * retries, and incrementRetry counts each attempt. markPaid sets status 1000 and markFailed sets
 * status -1. Calling saveOrder again on an existing order_id only resets the order when its status
 * is -1. OrderRecord carries one row between the cursor and the callers.
 */
package com.milero.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.milero.sdk.YPApp;

public class OrderDao extends BaseDao {
	public static OrderDao instance;

	public static OrderDao getInstance() {
		synchronized (OrderDao.class) {
			if (instance == null) {
				instance = new OrderDao(YPApp.getInstance());
			}
		}

		return instance;
	}

	public String tableName = "tab_order";

	public OrderDao(Context context) {
		super(context);
	}

	/**
	 * Returns the status-1 order with the lowest retry count, or null when none is left or the
	 * database is closed. Once retry reaches 10, an order is no longer returned.
	 */
	public OrderRecord getPendingOrder() {
		OrderRecord result = null;
		if (database.isOpen()) {
			String sql = "select * from tab_order where status=? and retry<10 order by retry limit 1";
			Cursor cursor = database.rawQuery(sql, new String[]{"1"});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = new OrderRecord();
				result.fillFromCursor(cursor);
			}
			cursor.close();
		}

		return result;
	}

	public boolean hasOrder(String squid) {
		String sql = "select * from tab_order where order_id = ? ";
		Cursor cursor = database.rawQuery(sql, new String[]{squid});
		boolean retValue = cursor.getCount() > 0;
		cursor.close();
		return retValue;
	}

	/**
	 * Returns null when the order id is not stored; because order_id is UNIQUE, at most one row
	 * can match.
	 */
	public OrderRecord findOrder(String order_id) {
		String sql = "select * from tab_order where order_id = ? ";
		Cursor cursor = database.rawQuery(sql, new String[]{order_id});
		OrderRecord result = null;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = new OrderRecord();
			result.fillFromCursor(cursor);
		}
		cursor.close();
		return result;
	}

	/**
	 * createtime comes from the clock in seconds, so any createTime or status already on the
	 * record is ignored.
	 */
	public void saveOrder(OrderRecord orderRecord) {
		ContentValues values = new ContentValues();

		values.put("uid", orderRecord.uid);
		values.put("order_id", orderRecord.orderId);
		values.put("productname", orderRecord.productName);
		values.put("productid", orderRecord.productId);
		values.put("producttype", orderRecord.productType);
		values.put("paytype", orderRecord.payType);
		values.put("money", orderRecord.money);
		values.put("createtime", System.currentTimeMillis() / 1000);
		values.put("status", 1);
		values.put("retry", 0);

		// Example: an order already stored with status 1000 matches no row in this update and
		// keeps its paid status. Only a -1 row is reset to status 1 with retry 0.
		if (!hasOrder(orderRecord.orderId)) {
			database.insert(tableName, null, values);
		} else {
			// A new attempt at a refused order makes it pending again.
			database.update(tableName, values, "order_id = ? and status = ?", new String[]{orderRecord.orderId, "-1"});
		}
	}

	/**
	 * Overwrites the status whatever its current value is; unknown order ids are ignored.
	 */
	public void markPaid(String squid) {
		if (hasOrder(squid)) {
			ContentValues values = new ContentValues();
			values.put("status", 1000);
			database.update(tableName, values, "order_id = ?", new String[]{squid});
		}

	}

	public void markFailed(String squid) {
		if (hasOrder(squid)) {
			ContentValues values = new ContentValues();
			values.put("status", -1);
			database.update(tableName, values, "order_id = ?", new String[]{squid});
		}

	}

	/**
	 * Increments inside the SQL statement, so the count is read and written in one step. SQL
	 * errors are printed and swallowed, which leaves retry unchanged.
	 */
	public void incrementRetry(String squid) {
		if (hasOrder(squid)) {
			try {
				database.execSQL("update tab_order set `retry`=`retry`+1 where order_id = ?", new String[]{squid});
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Plain copy of one tab_order row. fillFromCursor loads it, and toString formats all ten
	 * fields.
	 */
	public static class OrderRecord {
		public String uid;
		public String orderId;
		public String productName;
		public String productId;
		public String productType;
		public String payType;
		public float money;
		public int createTime;
		public int status;
		public int retry;

		public void setMoney(float money) {
			this.money = money;
		}

		public void setCreateTime(int createTime) {
			this.createTime = createTime;
		}

		public void setOrderId(String orderId) {
			this.orderId = orderId;
		}

		public float getMoney() {

			return money;
		}

		public void setRetry(int retry) {
			this.retry = retry;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public String getOrderId() {

			return orderId;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setProductId(String productId) {
			this.productId = productId;
		}

		public String getPayType() {
			return payType;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getProductId() {
			return productId;
		}

		public void setProductType(String productType) {
			this.productType = productType;
		}

		public String getProductName() {
			return productName;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getProductType() {

			return productType;
		}

		public int getCreateTime() {
			return createTime;
		}

		public int getRetry() {
			return retry;
		}

		/**
		 * Reads columns by name, so the cursor must already sit on a row that includes every
		 * tab_order column, as the select * queries in this class do. The final setStatus call
		 * leaves status set to the stored value. Returns this so calls can be chained.
		 */
		public OrderRecord fillFromCursor(Cursor cursor) {
			String _uid = cursor.getString(cursor.getColumnIndex("uid"));
			String _order_id = cursor.getString(cursor.getColumnIndex("order_id"));
			String _productname = cursor.getString(cursor.getColumnIndex("productname"));
			String _productid = cursor.getString(cursor.getColumnIndex("productid"));
			String _producttype = cursor.getString(cursor.getColumnIndex("producttype"));
			String _paytype = cursor.getString(cursor.getColumnIndex("paytype"));
			float _money = cursor.getFloat(cursor.getColumnIndex("money"));
			int _createtime = cursor.getInt(cursor.getColumnIndex("createtime"));
			int _retry = cursor.getInt(cursor.getColumnIndex("retry"));
			int _status = cursor.getInt(cursor.getColumnIndex("status"));


			this.setUid(_uid);
			this.setOrderId(_order_id);
			this.setProductName(_productname);
			this.setProductId(_productid);
			this.setProductType(_producttype);
			this.setPayType(_paytype);
			this.setMoney(_money);
			this.setCreateTime(_createtime);
			this.setStatus(1);
			this.setRetry(_retry);
			this.setStatus(_status);

			return this;
		}

		@Override
		public String toString() {
			return "OrderRecord{" +
					"uid='" + uid + '\'' +
					", orderid='" + orderId + '\'' +
					", productName='" + productName + '\'' +
					", productId='" + productId + '\'' +
					", productType='" + productType + '\'' +
					", payType='" + payType + '\'' +
					", money=" + money +
					", createtime=" + createTime +
					", status=" + status +
					", retry=" + retry +
					'}';
		}
	}
}
