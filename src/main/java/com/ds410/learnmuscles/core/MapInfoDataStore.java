/*
 * Loads rectangular hit areas from an XML asset, each tied to a page name and an action. It keeps
 * them in an ArrayList in file order, not in the base class map. Touch handling asks for the first
 * area on a page that contains a point, and audio lists collect PlayAudio ids for a page. Id
 * lookups and searches scan the list linearly.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MapInfoDataStore extends FileDataStoreBase<MapInfo>
{
	public MapInfoDataStore(String filename, DataStreamProvider provider)
	{
		super(filename, provider);
	}

	public ArrayList<MapInfo> getAll()
	{
		return mInternalStorage;
	};

	public void load()
	{
		// Assigned here because load runs from the base constructor. The field has no initializer,
		// so this list survives the rest of the subclass's construction.
		mInternalStorage = new ArrayList<MapInfo>();
		try
		{
			Document dom = this.loadXMLAsDom(this.mStreamProvider
					.GetDataStreamAsset(mFilename));

			Element root = dom.getDocumentElement();

			// Finds MapInfo elements at any depth, in document order.
			NodeList items = root.getElementsByTagName("MapInfo");

			for (int i = 0; i < items.getLength(); i++)
			{
				Element e = (Element) items.item(i);

				// parse
				String id = e.getAttribute("Id");
				String page = e.getAttribute("Page");
				String action = e.getAttribute("Action");
				// A missing or non-numeric coordinate throws, which ends loading and keeps only
				// the entries added before it.
				double x = Double.parseDouble(e.getAttribute("X"));
				double y = Double.parseDouble(e.getAttribute("Y"));
				double width = Double.parseDouble(e.getAttribute("Width"));
				double height = Double.parseDouble(e.getAttribute("Height"));

				// save
				MapInfo m = new MapInfo();
				m.setId(id);
				m.setPage(page);
				m.setAction(action);
				m.setHeight(height);
				m.setWidth(width);
				m.setX(x);
				m.setY(y);

				this.mInternalStorage.add(m);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public MapInfo GetMapInfoByHitTest(double x, double y, String pagename)
	{
		for (int i = 0; i < this.mInternalStorage.size(); i++)
		{
			MapInfo m = this.mInternalStorage.get(i);
			if (m.mPage.equals(pagename) == false)
				continue;
			
			
			// Bounds are inclusive with 0.01 of slack on each side. With X 0.2 and Width 0.1, any
			// x from 0.19 to 0.31 passes. Where areas overlap, the first match in file order wins.
			if (x >= m.mX - 0.01 )
			{
				if (x <= m.mX + m.mWidth + 0.01)
				{
					if (y >= m.mY - 0.01)
					{
						if (y <= m.mY + m.mHeight + 0.01)
							return m;
					}
				}
			} 
		}

		return null;
	}

	public ArrayList<String> GetListAudio(String pagename)
	{
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < this.mInternalStorage.size(); i++)
		{
			MapInfo m = this.mInternalStorage.get(i);
			if (m.mPage.equals(pagename) == false)
				continue;
			if (m.mAction.equals("PlayAudio") == false)
				continue;
			// Ids are returned in file order, and only PlayAudio entries on the given page are
			// counted.
			list.add(m.mId);
		}

		return list;

	}

	/**
	 * Returns the first entry whose Id equals id.
	 */
	@Override
	public MapInfo getById(String id)
	{
		for (MapInfo m : this.mInternalStorage)
		{
			if (m.getId().equals(id))
				return m;
		}
		return null;
	}

	@Override
	protected Collection<MapInfo> onSearch(String query) {
		ArrayList<MapInfo> ret = new ArrayList<MapInfo>();
		for (MapInfo m : mInternalStorage) {
			if (m.getId().contains(query) || m.getPage().contains(query))
				ret.add(m);
		}
		return ret;
	}

	private ArrayList<MapInfo> mInternalStorage;
}
