/*
 * Every method that reads or writes the observer field holds the class lock, so an observer cannot
 * be cleared between the null check and its post. Each reply reaches the observer only as a post
 * to that observer's own Handler, never as a direct call on this thread. A reply that comes while
 * no observer is registered is dropped, except for the prefs update.
 */
package com.elvodex.billing;

import android.content.Context;

/**
 * Hands the replies of the billing service to the one registered PurchaseObserver. A purchase
 * state change is first recorded through InAppUtils, so verifiedAppUpgrade sees it whether or not
 * an observer is registered.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the observer that is currently registered can clear the field, so an older screen
		// unregistering late leaves a newer registration in place.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static void purchaseResponse(Context context, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		// Written first and outside the lock, so the prefs already hold the change when the
		// observer's post runs, and hold it even if no observer is registered.
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
			}
		}
	}

	static synchronized void responseCodeReceived(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
