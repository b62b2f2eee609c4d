/*
 * Builds the action store from an XML asset. Each element directly under the root becomes an
 * Action keyed by its Id. Lookups by id, substring search and type filtering then run over that
 * map. Loading happens once, from the base constructor.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActionDataStore extends FileDataStoreBase<Action>
{
	public ActionDataStore(String filename, DataStreamProvider provider)
	{
		super(filename, provider);
	}

	@Override
	public void load()
	{
		try
		{
			Document dom = this.loadXMLAsDom(this.mStreamProvider
					.GetDataStreamAsset(mFilename));

			NodeList nl = dom.getDocumentElement().getChildNodes();
			int len = nl.getLength();
			for (int i = 0; i < len; i++)
			{
				// getChildNodes also returns whitespace text and comment nodes, so only element
				// nodes are read.
				if (nl.item(i) instanceof Element)
				{
					Element e = (Element) nl.item(i);

					// parse
					String id = e.getAttribute("Id");
					String direction = e.getAttribute("Direction");
					String info = e.getAttribute("Info");
					String movie = e.getAttribute("Movie");
					String type = e.getAttribute("Type");
					// A missing attribute reads as the empty string, which splits to a one-item
					// list holding "". The input "a;b;" gives [a, b] because split drops trailing
					// empty items.
					ArrayList<String> musclesInvolved = new ArrayList<String>(
							Arrays.asList(e.getAttribute("MusclesInvolved")
									.split(";")));
					String name = e.getAttribute("Name");

					// save
					Action a = new Action();
					a.setId(id);
					a.setDirection(direction);
					a.setInfo(info);
					a.setMovie(movie);
					a.setMusclesInvolved(musclesInvolved);
					a.setName(name);
					a.setType(type);

					// A repeated Id replaces the action stored earlier under it.
					mInternalStorage.put(a.getId(), a);
				}
			}

		} catch (Exception e)
		{
			// Any failure ends the loop and keeps the actions stored so far. A null document from
			// loadXMLAsDom fails on its first use and leaves the store empty.
			e.printStackTrace();
		}
	}

	@Override
	public Collection<Action> onSearch(String query)
	{
		ArrayList<Action> ret = new ArrayList<Action>();
		for (Action action : mInternalStorage.values())
		{
			// Case-sensitive substring match on either the id or the name.
			if (action.getId().contains(query) || action.getName().contains(query))
				ret.add(action);
		}
		return ret;
	}

	@Override
	public Action getById(String id)
	{
		return mInternalStorage.get(id);
	}

	public ArrayList<Action> getByType(String type)
	{
		ArrayList<Action> res = new ArrayList<Action>();
		for (Action m : mInternalStorage.values())
		{
			// Substring match, so a query of "Ab" also selects an action whose type is "Abc".
			if (m.getType().contains(type))
				res.add(m);
		}
		return res;
	}

}
