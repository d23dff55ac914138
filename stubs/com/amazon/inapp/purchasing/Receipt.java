// Stand-in for Amazon In-App Purchasing's Receipt: one item the user owns.
package com.amazon.inapp.purchasing;

/**
 * No purchase token here, unlike the library's Receipt.
 */
public final class Receipt
{
	private final String m_Sku;
	private final Item.ItemType m_ItemType;

	public Receipt(String sku, Item.ItemType itemType)
	{
		m_Sku = sku;
		m_ItemType = itemType;
	}

	public String getSku() { return m_Sku; }
	public Item.ItemType getItemType() { return m_ItemType; }
}
