/*
 * Settings screen for the lite build. It offers an upgrade to the full version, a link to more
 * wallpapers and a close button. When Prefs.isMkSku() is true, onCreate builds a Handler, an
 * InAppPurchaseObserver registered with ResponseHandler, and an InAppBillingService. The
 * observer's billing-support callback enables in-app purchase and restores earlier transactions. A
 * purchase that the service accepts arms a timeout that forces a restore, and a purchase-state
 * change or a restore response cancels it. onDestroy undoes the billing setup.
 */
package com.elvodex.livewallpaper.castles_and_catapults;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

public class SettingsActivity extends Activity {
	
	private static final String LOGTAG = "SettingsActivity";
	
	/** For debugging **/
	private static final boolean SHOW_CHECKING_FOR_PREVIOUS_PURCHASED_TOAST = false;
	/**
	 * Ten seconds (10 * 1000 ms) to wait after an accepted purchase request before forcing a
	 * restore of transactions.
	 */
	private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 1000*10;
	
	/**
	 * Held so the anonymous click listeners can reach the activity, since `this` inside them is
	 * the listener.
	 */
	Activity thisActivity = this;
	
	private Button					buttonFullVersion;
	private Button					buttonMoreWallpapers;
	private Button					buttonClose;
	
	/**
	 * Store URL prefix read from resources. An empty value hides the upgrade button, and
	 * openSkuMarketToPro appends the package name to it.
	 */
	private String skuMarketPrefix;
	
	private Handler mHandler = null;
	
	private InAppPurchaseObserver mInAppPurchaseObserver = null;
	private InAppBillingService mBillingService = null;
	/**
	 * Stays false until onBillingSupported(true) arrives, so until then a click on the upgrade
	 * button opens the store page instead of an in-app purchase.
	 */
	private boolean isBillingSupported = false;
	
    @Override
    protected void onCreate(Bundle icicle) {
    	
        super.onCreate(icicle);
        
        // Only the lite build uses this screen; the full build closes it.
        if( !Prefs.isLite() ) {
        	finish();
        }

        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.settings_activity_layout);

        final String skuName = getString(R.string.sku_name);
        skuMarketPrefix = getString(R.string.sku_market_prefix);
        
        /**
         *  MK Billing
         */
        if( Prefs.isMkSku() ) {
	        /** Handler **/
	        mHandler = new Handler();
	        
	        /** In app purchase observer **/
	        mInAppPurchaseObserver = new InAppPurchaseObserver( mHandler );
	        
	        /** Billing service **/
	        createService();
	    
	        /** ResponseHandler **/
	        ResponseHandler.register( mInAppPurchaseObserver );
	        
	        /** Check if In-app Billing is supported **/
	        if( !mBillingService.checkBillingSupported() ) {
	        	isBillingSupported = false;
	        }
        }
        
        buttonFullVersion = (Button)findViewById(R.id.button_full_version);
        // Either a sku name of "ns" or an empty store prefix leaves no way to upgrade, so the
        // button is removed from the layout.
        if( skuName.equals( "ns" ) || skuMarketPrefix.equals("") ) {
        	buttonFullVersion.setVisibility(View.GONE);
        }
        
        buttonMoreWallpapers = (Button)findViewById(R.id.button_more_wallpapers);
        
        buttonClose = (Button)findViewById(R.id.button_close);

        buttonFullVersion.setOnClickListener ( new View.OnClickListener() {
			public void onClick(View v) {
	        	// The in-app route needs both the MK sku and confirmed billing support. If
	        	// requestPurchase returns false, the store page opens instead.
	        	if( Prefs.isMkSku() && isBillingSupported ) {
	        		if( !mBillingService.requestPurchase( "app_upgrade", null ) ) {
	        			openSkuMarketToPro();
	        		}
	        	} else {
	        		openSkuMarketToPro();
	        	}
			}
		});
        
        buttonMoreWallpapers.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				String url = getApplicationContext().getResources().getString( R.string.get_more_live_wallpapers_url );
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				thisActivity.startActivity(i);
				thisActivity.finish();
			}
		});
        
        buttonClose.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
    }
    
    /**
     * Builds the store URL: the Vz sku uses a fixed redirect URL, and any other sku uses the
     * prefix plus the package name. It opens the URL with ACTION_VIEW and closes this screen.
     */
    private void openSkuMarketToPro() {
        final String skuMarketUrl;
        if( Prefs.isVzSku() ) {
        	skuMarketUrl = "http://tools.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.castles_and_catapults";
        } else {
        	skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.castles_and_catapults";
        }
        
		Intent i = new Intent( Intent.ACTION_VIEW );
		i.setData( Uri.parse( skuMarketUrl ) );
		thisActivity.startActivity( i );
		thisActivity.finish();
    }
    
 	protected void onStart()
	{
		super.onStart();
		
        /**
         * MK Billing
         */
		if( Prefs.isMkSku() ) {
			// Re-checks the upgrade each time the screen becomes visible, so a verified upgrade
			// leaves the button disabled.
			handleFullVersionButtonState();
		}
	}
 	
	protected void onStop()
	{
		super.onStop();
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		/**
		 * Clean up for MK Billing
		 **/
		if( Prefs.isMkSku() ) {
			// Undoes the onCreate billing setup. The pending timeout is removed because its
			// runnable calls mBillingService, which removeService has just set to null.
			removeService();
			ResponseHandler.unregister( mInAppPurchaseObserver );
			mInAppPurchaseObserver = null;
			mHandler.removeCallbacks( mPurchaseStateChangedTimeoutRunnable );
			mHandler = null;
		}
	}
    
    /**
     * MK Billing
     */
    private void createService()
    {
    	// The null check makes repeated calls reuse one service instance.
    	if( mBillingService == null ) {
	        mBillingService = new InAppBillingService();
	        mBillingService.setContext( this );
    	}
    }

    private void removeService()
    {
    	if( mBillingService != null ) {
	        mBillingService.unbind();
	        mBillingService = null;
    	}
    }
    
    private void handleFullVersionButtonState()
    {
    	// The button is disabled once InAppUtils reports a verified app upgrade.
    	buttonFullVersion.setEnabled( !InAppUtils.verifiedAppUpgrade() );
    }
    
    private void restoreInAppPrefs()
    {
    		// Asks the billing service to resend earlier purchases; the replies come back through
    		// the observer's callbacks.
    		mBillingService.restoreTransactions();
        	Log.i( LOGTAG, "Checking for previously purchased content..." );
    }
    
    /**
     * Billing callbacks, posted through the Handler given to the constructor. They track billing
     * support, react to purchase results and manage the purchase timeout.
     */
    private class InAppPurchaseObserver extends PurchaseObserver
    {

		public InAppPurchaseObserver(Handler handler) {
			super(SettingsActivity.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// Transactions are restored only after billing is confirmed supported.
			if( supported ) {
				restoreInAppPrefs();
				isBillingSupported = true;
			} else {
				isBillingSupported = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			
			/**
			 * Clear any previous purchase state changed timeouts
			 **/
            mHandler.removeCallbacks( mPurchaseStateChangedTimeoutRunnable );

			// Runs for every state change, not just purchases, so the button always reflects the
			// latest verification.
			handleFullVersionButtonState();
			
			/**
			 *  Purchase Successful! Finish activity
			 */
			if( purchaseState == Consts.PurchaseState.PURCHASED ) {
				// Only the "app_upgrade" item opens the full settings screen: Prefs for a
				// wallpaper, or ProjectPrefs looked up by name for a screensaver. If that lookup
				// fails, the error is logged and the screen still finishes.
				if( itemId.equals( "app_upgrade" ) ) {
					Toast.makeText( SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG ).show();
					
					/** LWP Settings Activity **/
				    if( Prefs.IS_LW ) {
				    	startActivity( new Intent( SettingsActivity.this, Prefs.class ) );
				    /** Screensaver Settings Activity **/
				    } else if( Prefs.IS_SS ){
				    	try {
							startActivity( new Intent( SettingsActivity.this, Class.forName( getPackageName() + ".ProjectPrefs" ) ) );
						} catch (ClassNotFoundException e) {
							Log.e( LOGTAG, "error finding upgraded settings for screensaver", e );
						}
				    } else {
				    	Log.e( LOGTAG, "error finding upgraded settings" );
				    }
				    finish();
				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
				Consts.ResponseCode responseCode){
			// RESULT_OK means the request was accepted but its outcome is still pending. The
			// callback is removed before being posted, so only one timeout is ever queued.
			if( responseCode == Consts.ResponseCode.RESULT_OK ) {
	            /**
	             * Set up a purchase state changed timeout in case we never receive
	             * the PURCHASE_STATE_CHANGED broadcast from the market
	             */
	        	mHandler.removeCallbacks( mPurchaseStateChangedTimeoutRunnable );
	            mHandler.postDelayed( mPurchaseStateChangedTimeoutRunnable, PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS );
			} else if( responseCode == Consts.ResponseCode.RESULT_USER_CANCELED ) {
	        	/** Nothing to do here **/
	        } else if( responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE ) {
	        	Toast.makeText( SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT ).show();
	        }
		}

		@Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // A successful restore has reported the purchase state, so the fallback timeout is no
            // longer needed.
            if( responseCode == Consts.ResponseCode.RESULT_OK ) {
                /**
                 * Clear any previous purchase state changed timeouts
                 **/
            	mHandler.removeCallbacks( mPurchaseStateChangedTimeoutRunnable );
            } else if( responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE ) {
	        	Toast.makeText( SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT ).show();
	        }
        }
		
    }
    
    /**
     * Fallback that runs on the main Handler when no purchase-state change arrives within the
     * timeout; it forces a restore.
     */
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {
        public void run() {
            Log.i( LOGTAG, "timeout waiting for purchase state change" );
            Log.i( LOGTAG, "Forcing a check for purchased content..." );
            
            mBillingService.restoreTransactions();
        }
    };
}
