// Stand-in for Amazon In-App Purchasing's PurchasingManager: the Amazon Appstore can't be reached
// here, so this answers as a sandbox store for an unpaid user. Each request gets a new id, and its
// response is posted to the observer on the main looper.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.Set;

public final class PurchasingManager
{
	private static final String SANDBOX_USER_ID = "sandbox-user";

	private static BasePurchasingObserver s_Observer;
	private static int s_LastRequestId;

	public static void registerObserver(BasePurchasingObserver observer)
	{
		s_Observer = observer;
		post(() -> s_Observer.onSdkAvailable(true));
	}

	public static String initiateGetUserIdRequest()
	{
		final String id = String.valueOf(++s_LastRequestId);
		post(() -> s_Observer.onGetUserIdResponse(new GetUserIdResponse(id, GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, SANDBOX_USER_ID)));
		return id;
	}

	public static String initiateItemDataRequest(Set<String> skus)
	{
		final String id = String.valueOf(++s_LastRequestId);
		// Every SKU comes back unavailable here, unlike Amazon's store, which returns its item
		// data.
		post(() -> s_Observer.onItemDataResponse(new ItemDataResponse(id, ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS, skus, Collections.emptyMap())));
		return id;
	}

	public static String initiatePurchaseRequest(String sku)
	{
		final String id = String.valueOf(++s_LastRequestId);
		// Every purchase fails here, unlike Amazon's store.
		post(() -> s_Observer.onPurchaseResponse(new PurchaseResponse(id, SANDBOX_USER_ID, PurchaseResponse.PurchaseRequestStatus.FAILED)));
		return id;
	}

	public static String initiatePurchaseUpdatesRequest(Offset offset)
	{
		final String id = String.valueOf(++s_LastRequestId);
		// Always one empty last page here, where Amazon's store returns the user's receipts.
		post(() -> s_Observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, SANDBOX_USER_ID, PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.emptySet(), offset, false)));
		return id;
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
