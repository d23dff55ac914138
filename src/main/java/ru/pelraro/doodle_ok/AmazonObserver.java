/*
 * Receives Amazon in-app purchasing callbacks and hands each response to a new AsyncTask, which
 * checks its status on a background thread and reports the outcome to the IAmazonBillingHandler on
 * the UI thread. The chain starts when the SDK becomes available: that triggers a user ID request,
 * and a successful result reaches onUserRegistered. Purchase and purchase-update responses count
 * only when their user ID equals the handler's current one. Item data responses are only logged.
 */
package ru.pelraro.doodle_ok;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;
import java.util.Vector;

public final class AmazonObserver extends BasePurchasingObserver
{
	interface IAmazonBillingHandler
	{
		String getUserId();
		void onUserRegistered(String userId);
		String getItemId(String requestId);
		void onPurchaseFinished(String requestId, boolean success);
		void onUpdatesPurchased(Vector<String> skus, Offset newOffset, boolean isMore);
	}
	
	private static final String TAG = "Amazon-IAP";
	
	/**
	 * Shared by every inner task; getUserId and getItemId are called from doInBackground, so the
	 * handler must tolerate calls off the main thread.
	 */
	private final IAmazonBillingHandler m_Handler;
	
	public AmazonObserver(Context context, IAmazonBillingHandler handler)
	{
		super(context);
		m_Handler = handler;
	}
	
	@Override
    public void onSdkAvailable(final boolean isSandboxMode)
	{
        Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
        // Starts the flow; the answer arrives later in onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }
	
	private final class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean>
	{
		/**
		 * Written in doInBackground and read in onPostExecute, and only when the request
		 * succeeded.
		 */
		private String m_UserId;
		
		@Override
		protected Boolean doInBackground(GetUserIdResponse... params)
		{
			final GetUserIdResponse response = params[0];
			final boolean success;
			
			if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
			{
				m_UserId = response.getUserId();
				success = true;
			}
			else
			{
				Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
				success = false;
			}
			
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// A failed lookup produces no handler callback at all, so the handler never learns of
			// it.
			if (result.booleanValue())
				m_Handler.onUserRegistered(m_UserId);
		}
	}
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse)
	{
		Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
		// A fresh task per response, since an AsyncTask instance can be executed only once.
		new GetUserIdAsyncTask().execute(getUserIdResponse);
	}

	private final class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void>
	{
		@Override
		protected Void doInBackground(ItemDataResponse... params)
		{
			final ItemDataResponse response = params[0];
			
			switch (response.getItemDataRequestStatus())
			{
			// No break here, so the unavailable SKUs are logged and then the available item data
			// is logged as well.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				// Skus that can not be purchased will be here.
                for (final String sku : response.getUnavailableSkus())
                {
                    Log.v(TAG, "Unavailable SKU:" + sku);
                }
				// fall through
			case SUCCESSFUL:
				final Map<String, Item> itemData = response.getItemData();
				for (final String sku : itemData.keySet())
				{
					final Item item = itemData.get(sku);
					Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n", item.getTitle(), item.getItemType(), item.getSku(), item.getPrice(), item.getDescription()));
				}
				break;
			// FAILED is ignored; statuses not listed also fall through the switch and do nothing.
			case FAILED:
				// Fail gracefully.
				break;
			}
			
			return null;
		}
	}
	
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse)
	{
		Log.v(TAG, "onItemDataResponse recieved");
		Log.v(TAG, "ItemDataRequestStatus" + itemDataResponse.getItemDataRequestStatus());
		Log.v(TAG, "ItemDataRequestId" + itemDataResponse.getRequestId());
		new ItemDataAsyncTask().execute(itemDataResponse);
	}

	private final class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean>
	{
		/**
		 * Kept so onPostExecute on the UI thread can read the request ID.
		 */
		private PurchaseResponse m_PurchaseResponse;
		
		@Override
		protected Boolean doInBackground(final PurchaseResponse... params)
		{
			final boolean success;
			m_PurchaseResponse = params[0];
			
			// Verify that the userId contained in the response is the
			// same userId as the in-app application is currently using.
			if (!m_PurchaseResponse.getUserId().equals(m_Handler.getUserId()))
			{
				// If the handler's user ID is null or different, the purchase is reported as
				// failed rather than dropped.
				success = false;
			}
			else
			{
				switch (m_PurchaseResponse.getPurchaseRequestStatus())
				{
				case SUCCESSFUL:
				// An item the user already owns is reported the same way as a new purchase.
				case ALREADY_ENTITLED:
					success = true;
					break;
				case FAILED:
					// getItemId maps the request ID back to an item only for this log line.
					Log.v(TAG, "Failed purchase for request " + m_Handler.getItemId(m_PurchaseResponse.getRequestId()));
					success = false;
					break;
				case INVALID_SKU:
					Log.v(TAG, "Invalid Sku for request " + m_Handler.getItemId(m_PurchaseResponse.getRequestId()));
					success = false;
					break;
				// Any other status is treated as failure.
				default:
					success = false;
				}
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);
			// Called on every outcome, including a user mismatch, so each purchase request gets
			// exactly one answer.
			m_Handler.onPurchaseFinished(m_PurchaseResponse.getRequestId(), success);
		}
	}
	
	
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse)
	{
		Log.v(TAG, "onPurchaseResponse recieved");
		Log.v(TAG, "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());
		new PurchaseAsyncTask().execute(purchaseResponse);
	}
	
	
	private final class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean>
	{
		/**
		 * Collects the SKUs of ENTITLED receipts; receipts of any other item type are skipped by
		 * the switch.
		 */
		private final Vector<String> m_Skus = new Vector<String>();
		private boolean m_IsMore;
		private Offset m_NewOffset;
		
		@Override
		protected Boolean doInBackground(final PurchaseUpdatesResponse... params)
		{
			final boolean success;
			final PurchaseUpdatesResponse response = params[0];
			
			// Verify that the userId contained in the response is the
			// same userId as the in-app application is currently using.
			if (!response.getUserId().equals(m_Handler.getUserId()))
			{
				success = false;
			}
			else
			{
				switch (response.getPurchaseUpdatesRequestStatus())
				{
				case SUCCESSFUL:
					for (final Receipt receipt : response.getReceipts())
					{
						switch (receipt.getItemType())
						{
							case ENTITLED:
								m_Skus.add(receipt.getSku());
								break;
						}
					}
					// The response's offset and more-results flag are passed on unchanged with the
					// SKUs.
					m_NewOffset = response.getOffset();
					m_IsMore = response.isMore();
					success = true;
					break;
				default:
					// Fail gracefully.
					success = false;
				}
			}

			return success;
		}
		
		@Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);
			// Unlike purchases, a failed or mismatched update produces no callback.
			if (success.booleanValue())
				m_Handler.onUpdatesPurchased(m_Skus, m_NewOffset, m_IsMore);
		}
	}
	
	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse)
	{
		Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
		Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
		Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());
		new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
	}
}
