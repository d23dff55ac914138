// Stand-in for Amazon In-App Purchasing's PurchaseResponse: the store's answer to a purchase.
package com.amazon.inapp.purchasing;

/**
 * No receipt here, unlike the library's PurchaseResponse.
 */
public final class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String m_RequestId;
	private final String m_UserId;
	private final PurchaseRequestStatus m_Status;

	public PurchaseResponse(String requestId, String userId, PurchaseRequestStatus status)
	{
		m_RequestId = requestId;
		m_UserId = userId;
		m_Status = status;
	}

	public String getRequestId() { return m_RequestId; }
	public String getUserId() { return m_UserId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return m_Status; }
}
