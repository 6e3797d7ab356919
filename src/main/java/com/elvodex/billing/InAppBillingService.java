package com.elvodex.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.util.LinkedList;

/**
 * Client of the market's billing service. It binds to the service by its intent and sends it
 * requests as Messages, queued until the service is connected. The service answers each request
 * with its response code and reports purchase state changes; both come back here and go on to
 * ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";

	private Context mContext;
	private Messenger mService;
	private boolean mBound = false;
	private int mNextRequestId = 1;

	/** Requests waiting for the service to connect **/
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/** Requests sent and waiting for their response code, by request id **/
	private final SparseArray<BillingRequest> mSentRequests = new SparseArray<BillingRequest>();

	private final Messenger mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Consts.PURCHASE_STATE_CHANGED) {
				Bundle data = msg.getData();
				ResponseHandler.purchaseResponse(mContext,
						Consts.PurchaseState.valueOf(data.getInt(Consts.NOTIFICATION_PURCHASE_STATE)),
						data.getString(Consts.BILLING_REQUEST_ITEM_ID),
						data.getString(Consts.NOTIFICATION_ORDER_ID),
						data.getLong(Consts.NOTIFICATION_PURCHASE_TIME),
						data.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
			} else {
				BillingRequest request = mSentRequests.get(msg.arg1);
				if (request != null) {
					mSentRequests.remove(msg.arg1);
					request.responseCodeReceived(Consts.ResponseCode.valueOf(msg.arg2));
				}
			}
		}
	});

	/**
	 * A request to the billing service; the subclasses say what it asks and whom its response code
	 * reaches.
	 */
	abstract class BillingRequest {
		private final int mWhat;

		BillingRequest(int what) {
			mWhat = what;
		}

		Bundle makeRequestBundle() {
			return new Bundle();
		}

		abstract void responseCodeReceived(Consts.ResponseCode responseCode);
	}

	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super(Consts.CHECK_BILLING_SUPPORTED);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			super(Consts.REQUEST_PURCHASE);
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		Bundle makeRequestBundle() {
			Bundle request = super.makeRequestBundle();
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			return request;
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super(Consts.RESTORE_TRANSACTIONS);
		}

		@Override
		void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * @return false if the request could not be sent; the answer comes to onBillingSupported
	 */
	public boolean checkBillingSupported() {
		return runRequest(new CheckBillingSupported());
	}

	/**
	 * @return false if the request could not be sent; the answer comes to onRequestPurchaseResponse
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		return runRequest(new RequestPurchase(productId, developerPayload));
	}

	/**
	 * Asks the market to send the state of every owned item again.
	 */
	public boolean restoreTransactions() {
		return runRequest(new RestoreTransactions());
	}

	public void unbind() {
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
		mService = null;
		mPendingRequests.clear();
	}

	private boolean runRequest(BillingRequest request) {
		if (mService != null) {
			return send(request);
		}
		mPendingRequests.add(request);
		if (!mBound) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE_NAME);
			mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			if (!mBound) {
				Log.w(LOGTAG, "could not bind to the market's billing service");
				mPendingRequests.clear();
			}
		}
		return mBound;
	}

	private boolean send(BillingRequest request) {
		int requestId = mNextRequestId++;
		Message msg = Message.obtain(null, request.mWhat, requestId, 0);
		msg.setData(request.makeRequestBundle());
		msg.replyTo = mReplyMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			Log.w(LOGTAG, "billing service went away", e);
			return false;
		}
		mSentRequests.put(requestId, request);
		return true;
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = service != null ? new Messenger(service) : null;
		while (!mPendingRequests.isEmpty()) {
			BillingRequest request = mPendingRequests.removeFirst();
			if (mService == null || !send(request)) {
				request.responseCodeReceived(Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE);
			}
		}
		if (mService == null) {
			// Bound, but nothing answers: the queued requests failed, and the next one binds again.
			unbind();
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
