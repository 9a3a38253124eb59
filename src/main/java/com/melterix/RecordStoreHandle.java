/*
 * Wraps one record store, opened and created if missing in the constructor, with all data kept in
 * record 1. Failures are swallowed: a store that did not open stays null, reads return null,
 * writes do nothing and closing returns false. Callers open a handle, use it once and close it.
 */
package com.melterix;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreHandle {

	private RecordStore store = null;

	public RecordStoreHandle(final String recordName) {
		try {
			store = null;
			store = RecordStore.openRecordStore(recordName, true);
			return;
		} catch (RecordStoreFullException e) {
		} catch (RecordStoreNotOpenException e) {
		} catch (RecordStoreException e) {
		}
		store = null;
	}

	public final byte[] readRecord() {
		byte[] data;
		try {
			data = null;
			if( store == null ) return null;  
			data = store.getRecord(1);
		} catch (RecordStoreException e) {
			return null;
		}
		return data;
	}

	public final void writeRecord(final byte[] data) {
		
		
		if(store!=null)
		{
		try {
			store.setRecord(1, data, 0, data.length);
		} catch (InvalidRecordIDException e) {
			
			// The store has no first record yet
			try {
				store.addRecord(data, 0, data.length);
			} catch (RecordStoreException e1) {
			}
		
		} catch (RecordStoreException e) {
		}
	}
		
	}

	/**
	 * Returns true only when an open store was closed; the field is cleared, so a second call
	 * returns false.
	 */
	public final boolean closeStore() {
		
		if( store != null )
			try {
				store.closeRecordStore();
				store = null;
				return true;
			} catch (RecordStoreException e) {
				return false;
			}
		else 
			return false;
	}

	/**
	 * Returns 0 when the store did not open or is closed.
	 */
	public final int getStoreSize(boolean available) {
		int size = 0;
		try {
			if( store == null ) return size;
			size = available ? store.getSizeAvailable() : store.getSize();
		} catch (RecordStoreNotOpenException e) {

		}
		return size;
	}

	/**
	 * Any RecordStoreException, including one for a missing store, is ignored.
	 */
	static void deleteStore(String storeName) {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreException e) {
		}
	}
}
