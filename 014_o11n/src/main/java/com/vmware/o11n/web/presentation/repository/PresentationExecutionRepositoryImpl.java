/*
 * Keeps presentation executions in the Ehcache cache named presentationExecutionCache, keyed by
 * execution id, beside an in-memory index from each execution's object id to its execution ids.
 * Only the cache listener registered in setCacheManager writes the index: puts and updates add
 * ids, removal, expiry and eviction drop them, and removeAll clears it. setCacheManager must run
 * before any other method, since executionCache is null until then.
 */
package com.vmware.o11n.web.presentation.repository;

import com.vmware.o11n.web.presentation.model.PresentationExecution;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

@Repository
public class PresentationExecutionRepositoryImpl implements PresentationExecutionRepository {

	/**
	 * Sets are created on first use and stay in the map once emptied; each is a
	 * ConcurrentSkipListSet so listener threads and readers can use it at once.
	 */
	private final ConcurrentHashMap<String, Set<String>> executionIdsByObjectId = new ConcurrentHashMap<String, Set<String>>();

	private Cache executionCache;

	@Override
	public void save(PresentationExecution execution) {
		// The listener then indexes the id under execution.getObjectId().
		executionCache.put(new Element(execution.getId(), execution));
	}

	@Override
	public PresentationExecution find(String executionId) {
		return getOrNull(executionCache, executionId);
	}

	@Override
	public PresentationExecution[] findAllExecutionsFor(String workflowOrInteractionId) {
		Set<String> executionIds = executionIdsByObjectId.get(workflowOrInteractionId);
		if(null == executionIds || executionIds.isEmpty()) {
			// Callers get null, not an empty array, when nothing is indexed for the id.
			return null;
		}
		// The set may change concurrently, so the array is sized from and filled from one
		// snapshot of its ids.
		String[] ids = executionIds.toArray(new String[0]);
		PresentationExecution[] presentationExecutions = new PresentationExecution[ids.length];
		int i = 0;
		for(String id : ids){
			// A slot is null if the cache dropped that execution after the snapshot.
			presentationExecutions[i] = getOrNull(executionCache, id);
			i++;
		}
		return presentationExecutions;
	}

	@Override
	public void delete(String executionId) {
		// Removal fires notifyElementRemoved, which takes the id out of the index; an absent id
		// changes nothing.
		executionCache.remove(executionId);
	}

	@Autowired
	@Qualifier("ehcache")
	public void setCacheManager(CacheManager cacheManager) throws Exception {
		executionCache = cacheManager.getCache("presentationExecutionCache");
		executionCache.getCacheEventNotificationService().registerListener(new CacheEventListener() {

			@Override
			public void notifyRemoveAll(Ehcache cache) {
				executionIdsByObjectId.clear();
			}

			@Override
			public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
				PresentationExecution exec = (PresentationExecution)element.getObjectValue();
				executionIdsBy(exec.getObjectId()).add(exec.getId());
			}

			@Override
			public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
				PresentationExecution exec = (PresentationExecution)element.getObjectValue();
				executionIdsBy(exec.getObjectId()).remove(exec.getId());
			}

			@Override
			public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
				PresentationExecution exec = (PresentationExecution)element.getObjectValue();
				executionIdsBy(exec.getObjectId()).add(exec.getId());
			}

			@Override
			public void notifyElementExpired(Ehcache cache, Element element) {
				PresentationExecution exec = (PresentationExecution)element.getObjectValue();
				executionIdsBy(exec.getObjectId()).remove(exec.getId());
			}

			@Override
			public void notifyElementEvicted(Ehcache cache, Element element) {
				PresentationExecution exec = (PresentationExecution)element.getObjectValue();
				executionIdsBy(exec.getObjectId()).remove(exec.getId());
			}

			@Override
			public void dispose() {
			}

			@Override
			public Object clone() throws CloneNotSupportedException {
				return super.clone();
			}
		});
	}

	/**
	 * The key is an object id. putIfAbsent makes threads racing on a new key share one set, and
	 * the unused new set is dropped.
	 */
	private Set<String> executionIdsBy(String executionId) {
		Set<String> result = new ConcurrentSkipListSet<String>();
		Set<String> original = executionIdsByObjectId.putIfAbsent(executionId, result);
		if (original != null) {
			return original;
		}
		return result;
	}

	/**
	 * Returns null on a miss; the cast is unchecked, so T is whatever type the caller assigns it
	 * to.
	 */
	private <T> T getOrNull(Ehcache cache, Object key) {
		Element ele = cache.get(key);
		if (ele == null) {
			return null;
		}
		return (T) ele.getObjectValue();
	}
}
