/*
 * Keeps an in-memory table of resource locks keyed by id, each holding a LockingInfo with owner,
 * description and optional URI. tryLock, unlock and unlockAll do their check and update inside a
 * block synchronized on the table, so no other table call can interleave between the two steps.
 * The remaining methods rely on each Hashtable call locking on its own. The shown code has no
 * expiry: a lock leaves the table only through unlock, forceUnlock or unlockAll. dumpLocksAsXml
 * renders a snapshot as HTML table markup, sorted by owner and then by lock time.
 */
package com.vmware.o11n.service.locking;

import ch.dunes.locking.ILockingService;
import ch.dunes.locking.LockingException;
import ch.dunes.locking.LockingInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("lockingService")
public class LockingService implements ILockingService  {
    
	/**
	 * Holds at most one lock per resource id.
	 */
	private final Hashtable<String, LockingInfo> lockTable=new Hashtable<String, LockingInfo>(); 
	private final Logger log=LoggerFactory.getLogger(getClass());
	
	/**
	 * Removes the lock whatever its owner, and returns true only if a lock existed.
	 */
	public boolean forceUnlock(String id) {
		return (lockTable.remove(id)!=null);
	}
	
	public void unlockAll(String owner)
	{
		if(owner==null) throw new NullPointerException("owner cannot be null");
		// Hashtable's own methods lock on the table, so holding this monitor stops other threads
		// from changing entries while the iterator walks the keys.
		synchronized(lockTable)
		{
		   Iterator<String> keys=lockTable.keySet().iterator();
		   while(keys.hasNext())
		   {
			   String key=keys.next();
			   LockingInfo info=lockTable.get(key);
			   // Removing through the iterator deletes the entry from the table itself.
			   if(info.getOwner().equals(owner)) keys.remove();
		   }
		}
	}

	@Override
	public String getLockDescription(String id)
	{
		LockingInfo lock=lockTable.get(id);
		if(lock!=null)
		{
			String desc=lock.getDescription();
			// Falls back to naming the owner, for example "Resource locked by : admin".
			if(desc==null) desc="Resource locked by : "+lock.getOwner();
			return desc;
		}
		return null;
	}
	
	@Override
	public boolean hasLock(String id)
	{
		return (lockTable.get(id)!=null);
	}
	
	@Override
	public LockingInfo tryLock(String id, String owner, String description, String uri) throws LockingException
	{
		synchronized(lockTable){
		  // hasLock and getLockDescription take the same monitor again, which Java's reentrant
		  // locks allow. Checking and inserting under one lock means two callers cannot both take
		  // the same id.
		  if(hasLock(id)) {
			String info=getLockDescription(id);
			throw new LockingException("Resource already locked, "+info);
		  }	  
          LockingInfo info=new LockingInfo(id, owner);
          info.setDescription(description);
          if(uri!=null) info.setUri(uri);
          lockTable.put(id, info);
          return info;	  
		}
	}
	
	@Override
	public void unlock(LockingInfo lock) throws LockingException
	{
		synchronized(lockTable){
		  String id=lock.getId();
		  LockingInfo info=lockTable.get(id);
		  // Unlocking an id that has no lock only logs a warning and does not throw.
		  if(info==null)
		  {
			  log.warn("Try to unlock a non locked resource");
			  return;
		  }
		  // The lock is released only when the caller's LockingInfo equals the stored one; a lock
		  // held by someone else raises "Not owner".
		  if(info.equals(lock))
		  {
		      lockTable.remove(id);
		  }
		  else throw new LockingException("Not owner");
		}
	}
	
	@Override
	public LockingInfo[] getAllLockingInfo()
	{
		// Copies the values into a new array, so callers get a snapshot that later lock changes do
		// not affect.
		Vector<LockingInfo> infos=new Vector<LockingInfo>(lockTable.values());
		LockingInfo[] result=new LockingInfo[infos.size()];
		infos.toArray(result);
		return result;
	}
	
	public String dumpLocksAsXml()
	{
			StringBuilder builder=new StringBuilder();
			builder.append("<table>");
			builder.append("<TR>");
			builder.append("<TD><b>URI</b></TD>");
			builder.append("<TD><b>Owner (sorted)</b></TD>");
			builder.append("<TD><b>When</b></TD>");
			builder.append("<TD><b>Description</b></TD>");
			builder.append("</TR>");
						
			// Sorting a copy leaves the table untouched.
			Vector<LockingInfo> infos=new Vector<LockingInfo>(lockTable.values());
			
			Collections.sort(infos, new Comparator<LockingInfo>()
					{

						@Override
						public int compare(LockingInfo o1, LockingInfo o2) {
							int i=o1.getOwner().compareTo(o2.getOwner());
							// Locks with the same owner are ordered by lock time, earliest first.
							if(i==0) i=(int)(o1.getLockTime()-o2.getLockTime());
							return i;
						}
				
					});
			
			Iterator<LockingInfo> i=infos.iterator();
			while(i.hasNext())
			{
				LockingInfo info=i.next();
				builder.append("<TR>");
				// Concatenation prints a null URI or description as the text "null".
				builder.append("<TD>"+info.getUri()+"</TD>");
				builder.append("<TD>"+info.getOwner()+"</TD>");
				builder.append("<TD>"+new Date(info.getLockTime())+"</TD>");
				builder.append("<TD>"+info.getDescription()+"</TD>");
				builder.append("</TR>");
			}
			builder.append("</table>");
			return builder.toString();			
		}
		
	}
