/*
 * Stand-in for the market's billing service, which can't be had here: an Android Service that
 * answers the billing client's Messages. Billing is supported; nothing is owned and a purchase
 * request is not paid (the user-cancelled answer). Only test code sets an item's state, and a
 * restore then reports it. Not part of the app.
 */
package com.elvodex.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.elvodex.billing.Consts;

import java.util.LinkedHashMap;
import java.util.Map;

public class MarketBillingService extends Service {
  /** The state of each item the market knows of, by item id; empty: nothing owned. */
  private static final Map<String, Consts.PurchaseState> ITEMS = new LinkedHashMap<>();

  /** For tests only. */
  public static void setPurchaseState(String itemId, Consts.PurchaseState state) {
    ITEMS.put(itemId, state);
  }

  public static void reset() {
    ITEMS.clear();
  }

  private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message request) {
      Messenger client = request.replyTo;
      String itemId = request.getData().getString(Consts.BILLING_REQUEST_ITEM_ID);
      try {
        switch (request.what) {
          case Consts.CHECK_BILLING_SUPPORTED:
            reply(client, request, Consts.ResponseCode.RESULT_OK);
            break;
          case Consts.REQUEST_PURCHASE:
            if (ITEMS.get(itemId) == Consts.PurchaseState.PURCHASED) {
              reply(client, request, Consts.ResponseCode.RESULT_OK);
              sendState(client, itemId, Consts.PurchaseState.PURCHASED, request.getData());
            } else {
              reply(client, request, Consts.ResponseCode.RESULT_USER_CANCELED);
            }
            break;
          case Consts.RESTORE_TRANSACTIONS:
            reply(client, request, Consts.ResponseCode.RESULT_OK);
            for (Map.Entry<String, Consts.PurchaseState> item : ITEMS.entrySet()) {
              sendState(client, item.getKey(), item.getValue(), new Bundle());
            }
            break;
          default:
            break;
        }
      } catch (RemoteException e) {
        // the client went away
      }
    }
  });

  private static void reply(Messenger client, Message request, Consts.ResponseCode code)
      throws RemoteException {
    client.send(Message.obtain(null, request.what, request.arg1, code.ordinal()));
  }

  private static void sendState(Messenger client, String itemId, Consts.PurchaseState state,
      Bundle request) throws RemoteException {
    Message msg = Message.obtain(null, Consts.PURCHASE_STATE_CHANGED);
    Bundle data = new Bundle();
    data.putString(Consts.BILLING_REQUEST_ITEM_ID, itemId);
    data.putInt(Consts.NOTIFICATION_PURCHASE_STATE, state.ordinal());
    data.putString(Consts.NOTIFICATION_ORDER_ID, "order-" + itemId);
    data.putLong(Consts.NOTIFICATION_PURCHASE_TIME, System.currentTimeMillis());
    data.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD,
        request.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
    msg.setData(data);
    client.send(msg);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return messenger.getBinder();
  }
}
