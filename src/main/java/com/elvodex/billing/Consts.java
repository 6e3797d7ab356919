package com.elvodex.billing;

/**
 * Constants shared by the in-app billing client and the market's billing service: the reply
 * codes, the purchase states, and the message and bundle keys of the requests.
 */
public class Consts {

	/**
	 * The response codes of a request; they travel as their ordinal.
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE;

		public static ResponseCode valueOf(int index) {
			return values()[index];
		}
	}

	/**
	 * The purchase state of an item; it travels as its ordinal.
	 */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}

	/** The intent that binds the market's billing service **/
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE_NAME = "com.android.vending";

	/** Message kinds: a request and its reply carry the same one **/
	public static final int CHECK_BILLING_SUPPORTED = 1;
	public static final int REQUEST_PURCHASE = 2;
	public static final int RESTORE_TRANSACTIONS = 3;
	/** Sent by the market, unasked or after a purchase or a restore **/
	public static final int PURCHASE_STATE_CHANGED = 4;

	/** Bundle keys **/
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String NOTIFICATION_PURCHASE_STATE = "PURCHASE_STATE";
	public static final String NOTIFICATION_ORDER_ID = "ORDER_ID";
	public static final String NOTIFICATION_PURCHASE_TIME = "PURCHASE_TIME";
}
