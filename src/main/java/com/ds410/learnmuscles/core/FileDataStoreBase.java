/*
 * Shared base for the XML-backed stores. The constructor records the file name and stream
 * provider, then calls the subclass's load, which fills mInternalStorage keyed by id. Id lookups,
 * counts and listings then read that map. search routes a non-empty query to the subclass's
 * onSearch, and loadXMLAsDom turns an asset stream into a DOM for the loaders.
 */
package com.ds410.learnmuscles.core;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class FileDataStoreBase<T> implements IDataStore<T>
{

	public FileDataStoreBase(String filename, IDataStreamProvider provider)
	{
		mFilename = filename;
		this.mStreamProvider = provider;
		// load runs before any subclass constructor body or field initializer. A subclass field
		// given an initializer would therefore be reset after loading.
		this.load();
	}

	public int getCount()
	{
		return mInternalStorage.size();
	};

	public T getById(String id)
	{
		return mInternalStorage.get(id);
	}
	
	
	@SuppressLint("NewApi")
	public Collection<T> search(String query)
	{
		Collection<T> ret;
		// A null or empty query returns every item instead of searching.
		if (query == null || query.isEmpty())
		{
			ret = this.getAll();
		}
		else
		{
			ret = this.onSearch(query);
		}
		return ret;

	}

	protected abstract Collection<T> onSearch(String query);

	public Collection<T> getAll()
	{
		// A view backed by the map, in no fixed order. Items put later also show through it.
		return mInternalStorage.values();
	}

	protected Document loadXMLAsDom(InputStream stream)
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;
		Document dom = null;

		try
		{
			db = dbf.newDocumentBuilder();
			// Any failure is printed and leaves dom null, so callers get null back instead of an
			// exception.
			dom = db.parse(new InputSource(stream));
			stream.close();

		} catch (ParserConfigurationException pce)
		{
			System.out
					.println("loadXMLAsDom got a ParserConfigurationException! ");
			pce.printStackTrace();

		} catch (IOException ioe)
		{
			System.out.println("loadXMLAsDom got a IOException! ");
			ioe.printStackTrace();

		} catch (SAXException se)
		{
			System.out.println("loadXMLAsDom got a SAXException! ");
			se.printStackTrace();
		}

		return dom;
	}

	public abstract void load();

	protected Map<String, T> mInternalStorage = new HashMap<String, T>();
	protected IDataStreamProvider mStreamProvider;
	protected String mFilename = "";
}
