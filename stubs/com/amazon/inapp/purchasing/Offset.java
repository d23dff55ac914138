// Stand-in for Amazon In-App Purchasing's Offset: where a page of purchase updates starts.
package com.amazon.inapp.purchasing;

public final class Offset
{
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String m_Value;

	public Offset(String value)
	{
		m_Value = value;
	}

	@Override
	public String toString()
	{
		return m_Value;
	}
}
