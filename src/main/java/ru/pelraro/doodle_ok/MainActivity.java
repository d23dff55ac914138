/*
 * Screen that posts a typed caption and picture path through FacebookConnector and sells one
 * Amazon store item. onCreate builds the connector on the activity's private preferences and
 * registers an AmazonObserver that answers through AmazonBillingHandler. Store answers arrive
 * later than the requests, so each purchase request id is kept in m_RequestSkus until its answer
 * names it. Once the store registers a user, the handler asks for item data and replays purchase
 * updates page by page, and any owned SKU disables the buy button.
 */
package ru.pelraro.doodle_ok;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class MainActivity extends Activity
{
	private static final String SKU = "ru.pelraro.doodle_ok.full";
	
	private FacebookConnector m_FacebookConnector;
	/** Purchase request ID to SKU; read by AmazonObserver's worker threads. */
	final Map<String, String> m_RequestSkus = new ConcurrentHashMap<String, String>();
	final AmazonBillingHandler m_BillingHandler = new AmazonBillingHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// onPost and onActivityResult use the connector without a null check, so it must exist
		// before any click or activity result arrives.
		m_FacebookConnector = new FacebookConnector(this, getPreferences(MODE_PRIVATE));
		PurchasingManager.registerObserver(new AmazonObserver(this, m_BillingHandler));
	}
	
	public void onPost(View view)
	{
		final String caption = ((EditText) findViewById(R.id.caption)).getText().toString();
		final String picture = ((EditText) findViewById(R.id.picture)).getText().toString();
		m_FacebookConnector.setMessage(caption, picture);
		m_FacebookConnector.tryToAuthorizeFB();
	}
	
	public void onBuy(View view)
	{
		// The returned request id becomes the key; getItemId looks it up when the answer comes,
		// and an unknown id gives null, which setOwned ignores.
		m_RequestSkus.put(PurchasingManager.initiatePurchaseRequest(SKU), SKU);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_FacebookConnector.onActivityResultHandler(requestCode, resultCode, data);
	}
	
	/** Context has a hidden getUserId() of its own, so the handler is a class of its own. */
	final class AmazonBillingHandler implements AmazonObserver.IAmazonBillingHandler
	{
		private String m_UserId;
		
		@Override
		public String getUserId()
		{
			return m_UserId;
		}
		
		@Override
		public void onUserRegistered(String userId)
		{
			m_UserId = userId;
			PurchasingManager.initiateItemDataRequest(Collections.singleton(SKU));
			// BEGINNING replays every receipt; onUpdatesPurchased follows isMore with the offset
			// each page returns.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		}
		
		@Override
		public String getItemId(String requestId)
		{
			return m_RequestSkus.get(requestId);
		}
		
		@Override
		public void onPurchaseFinished(String requestId, boolean success)
		{
			if (success)
				setOwned(getItemId(requestId));
		}
		
		@Override
		public void onUpdatesPurchased(Vector<String> skus, Offset newOffset, boolean isMore)
		{
			for (final String sku : skus)
				setOwned(sku);
			if (isMore)
				PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
		}
	}
	
	private void setOwned(String sku)
	{
		// The app sells one item: once it is owned, there is nothing left to buy.
		if (SKU.equals(sku))
			findViewById(R.id.buy).setEnabled(false);
	}
}
