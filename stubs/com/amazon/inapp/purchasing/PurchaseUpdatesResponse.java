// Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse: one page of the user's receipts.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * No revoked SKUs here, unlike the library's PurchaseUpdatesResponse.
 */
public final class PurchaseUpdatesResponse
{
	public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

	private final String m_RequestId;
	private final String m_UserId;
	private final PurchaseUpdatesRequestStatus m_Status;
	private final Set<Receipt> m_Receipts;
	private final Offset m_Offset;
	private final boolean m_IsMore;

	public PurchaseUpdatesResponse(String requestId, String userId, PurchaseUpdatesRequestStatus status, Set<Receipt> receipts, Offset offset, boolean isMore)
	{
		m_RequestId = requestId;
		m_UserId = userId;
		m_Status = status;
		m_Receipts = receipts;
		m_Offset = offset;
		m_IsMore = isMore;
	}

	public String getRequestId() { return m_RequestId; }
	public String getUserId() { return m_UserId; }
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() { return m_Status; }
	public Set<Receipt> getReceipts() { return m_Receipts; }
	public Offset getOffset() { return m_Offset; }
	public boolean isMore() { return m_IsMore; }

	@Override
	public String toString()
	{
		return m_Receipts.size() + " receipts, offset " + m_Offset + ", more: " + m_IsMore;
	}
}
