// Stand-in for Amazon In-App Purchasing's Item: one of the store's items.
package com.amazon.inapp.purchasing;

public final class Item
{
	/**
	 * No SUBSCRIPTION type here, unlike the library's ItemType.
	 */
	public enum ItemType { CONSUMABLE, ENTITLED }

	private final String m_Sku;
	private final ItemType m_ItemType;
	private final String m_Price;
	private final String m_Title;
	private final String m_Description;

	public Item(String sku, ItemType itemType, String price, String title, String description)
	{
		m_Sku = sku;
		m_ItemType = itemType;
		m_Price = price;
		m_Title = title;
		m_Description = description;
	}

	public String getSku() { return m_Sku; }
	public ItemType getItemType() { return m_ItemType; }
	public String getPrice() { return m_Price; }
	public String getTitle() { return m_Title; }
	public String getDescription() { return m_Description; }
}
