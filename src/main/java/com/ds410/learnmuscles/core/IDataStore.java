/*
 * Contract for the stores: load them, then find items by id, search, list them or count them.
 */
package com.ds410.learnmuscles.core;

import java.util.Collection;

public interface IDataStore<T>
{
	public T getById(String id);
	public Collection<T> search(String query);
	public Collection<T> getAll();
	public void load();
	public int getCount();
}
