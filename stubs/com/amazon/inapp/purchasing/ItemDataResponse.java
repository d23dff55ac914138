// Stand-in for Amazon In-App Purchasing's ItemDataResponse: the store's items for the asked SKUs.
package com.amazon.inapp.purchasing;

import java.util.Map;
import java.util.Set;

/**
 * Stores the given request id, status, unavailable SKUs and item map and returns each unchanged.
 */
public final class ItemDataResponse
{
	public enum ItemDataRequestStatus { SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED }

	private final String m_RequestId;
	private final ItemDataRequestStatus m_Status;
	private final Set<String> m_UnavailableSkus;
	private final Map<String, Item> m_ItemData;

	public ItemDataResponse(String requestId, ItemDataRequestStatus status, Set<String> unavailableSkus, Map<String, Item> itemData)
	{
		m_RequestId = requestId;
		m_Status = status;
		m_UnavailableSkus = unavailableSkus;
		m_ItemData = itemData;
	}

	public String getRequestId() { return m_RequestId; }
	public ItemDataRequestStatus getItemDataRequestStatus() { return m_Status; }
	public Set<String> getUnavailableSkus() { return m_UnavailableSkus; }
	public Map<String, Item> getItemData() { return m_ItemData; }
}
