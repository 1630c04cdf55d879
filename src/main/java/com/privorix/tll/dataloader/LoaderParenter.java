/*
 * Chooses a loading strategy by type and forwards loads to it: NET_ONLY uses LoaderNet, CACHE_ONLY
 * LoaderCache, CACHE_NET LoaderCacheNet, and DEFAULT or any other value LoaderNetCache. The chosen
 * loader is kept in iLoader and reused until the type changes.
 */
package com.privorix.tll.dataloader;

import android.content.Context;

import com.privorix.tll.http.ReListener;

import java.util.Map;

public class LoaderParenter {
	public static final int DEFAULT = 0;
	public static final int NET_ONLY = 1;
	public static final int CACHE_ONLY = 2;
	public static final int CACHE_NET = 3;

	private int loadertype;
	private Context context;

	private ILoader iLoader;

	public LoaderParenter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @return loadertype
	 */
	public int getLoadertype() {
		return loadertype;
	}

	/**
	 * @param loadertype
	 *            要设置的 loadertype
	 */
	public void setLoadertype(int loadertype) {
		// A new loader is built only when the type differs from the stored one; since the field
		// starts at 0, setting DEFAULT first leaves iLoader null until loaderData fills it in.
		if (this.loadertype != loadertype) {
			this.loadertype = loadertype;
			this.iLoader = getLoader(this.loadertype);
		}
	}

	private ILoader getLoader(int loadertype) {
		ILoader iLoader;
		switch (loadertype) {
		case NET_ONLY:
			iLoader = new LoaderNet();
			break;
		case CACHE_ONLY:
			iLoader = new LoaderCache();
			break;
		case CACHE_NET:
			iLoader = new LoaderCacheNet();
			break;
		default:
			iLoader = new LoaderNetCache();
			break;
		}
		return iLoader;
	}

	public void loaderData(String url, Map<String, String> map, ReListener reListener) {
		// With no loader chosen yet, the DEFAULT strategy (network first, then cache) is used.
		if (iLoader == null) {
			iLoader = this.getLoader(DEFAULT);
		}
		this.iLoader.loaderData(url, map, reListener);
	}
}
