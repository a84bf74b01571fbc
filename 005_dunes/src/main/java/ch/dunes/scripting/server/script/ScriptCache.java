/*
 * Compiles script text with Rhino and keeps the compiled Script in the Ehcache cache
 * "compiledScripts", so identical text with identical source information and line number is
 * compiled only once. The cache configuration is read from the application server's conf
 * directory, with a default file from the classpath when that fails.
 */
package ch.dunes.scripting.server.script;

import ch.dunes.log.IgnoredException;
import ch.dunes.util.VSOPathConstants;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.codec.digest.DigestUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

public class ScriptCache {

	private Cache cache;

	public ScriptCache() {
		try {
			cache = CacheManager.newInstance(VSOPathConstants.getAppServerPath() + "/conf/caches/scriptlauncher-cache.xml").getCache("compiledScripts");
		} catch (Exception e) {
			// Any exception while loading the server configuration, for example a missing file,
			// switches to the classpath default.
			IgnoredException.ignore(e);
			cache = CacheManager.newInstance(getClass().getClassLoader().getResourceAsStream("ch/dunes/workflow/engine/scriptlauncher-default-cache.xml")).getCache("compiledScripts");
		}
	}

	public Script compile(final Context ctx, final String code, final Scriptable root, final String information,
			final int lineNo) {
		final String key = computeKey(code + information + lineNo);
		Element ele = cache.get(key);
		Script res;
		// The lookup and the put are separate steps, so two threads that miss the same key both
		// compile and both store their result.
		if (ele == null) {

			res = doCompile(ctx, code, information, lineNo);

			ele = new Element(key, res);
			cache.put(ele);
		} else {
			res = (Script) ele.getObjectValue();
		}
		return res;
	}

	private String computeKey(String code) {
		return DigestUtils.md5Hex(code);
	}

	private Script doCompile(final Context ctx, final String code, final String information, final int lineNo) {
		// The compiled Script is not bound to a scope; it is executed later against whatever scope
		// the caller passes.
		return ctx.compileString(code, information, lineNo, null);
	}

}
