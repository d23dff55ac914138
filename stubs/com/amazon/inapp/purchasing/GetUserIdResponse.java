// Stand-in for Amazon In-App Purchasing's GetUserIdResponse: the store's answer to a user id request.
package com.amazon.inapp.purchasing;

public final class GetUserIdResponse
{
	public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

	private final String m_RequestId;
	private final GetUserIdRequestStatus m_Status;
	private final String m_UserId;

	public GetUserIdResponse(String requestId, GetUserIdRequestStatus status, String userId)
	{
		m_RequestId = requestId;
		m_Status = status;
		m_UserId = userId;
	}

	public String getRequestId() { return m_RequestId; }
	public GetUserIdRequestStatus getUserIdRequestStatus() { return m_Status; }
	public String getUserId() { return m_UserId; }
}
