package com.dradalia.treeagepro.random;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.util.math.MyRandGen;
import com.dradalia.treeagepro.util.math.RandomNumberGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map.Entry;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * A factory for creating RandomNumberProvider objects.
 */
public final class RandomNumberProviderFactory {

	/** The Constant CTYPE_ID_WIN32. */
	public static final String CTYPE_ID_WIN32 = "com.dradalia.random.win32";

	/** The Constant CTYPE_ID_WIN64. */
	public static final String CTYPE_ID_WIN64 = "com.dradalia.random.win32.x86_64";

	/** The Constant CTYPE_ID_LINUX. */
	public static final String CTYPE_ID_LINUX = "com.dradalia.random.linux";

	/** The Constant CTYPE_ID_MAC. */
	public static final String CTYPE_ID_MAC = "com.dradalia.random.macos";

	/**
	 * Loaded random number providers mapped to their configuration elements.
	 */
	private static Hashtable<RandomNumberProvider, IConfigurationElement> providers;

	/**
	 * Sorts by ascending load priority. Ties fall back to content type id so the pick does not
	 * depend on Hashtable iteration order.
	 */
	private static final Comparator<Entry<RandomNumberProvider, IConfigurationElement>> comparator = new Comparator<Entry<RandomNumberProvider, IConfigurationElement>>() {
		@Override
		public int compare(final Entry<RandomNumberProvider, IConfigurationElement> o1,
				final Entry<RandomNumberProvider, IConfigurationElement> o2) {

			final int firstPriority = o1.getKey().getLoadPriority();
			final int secondPriority = o2.getKey().getLoadPriority();

			/*
			 * If they are of same priority then order by content type id so that the
			 * same provider is always chosen.
			 */
			if (firstPriority == secondPriority) {
				return o1.getKey().getContentTypeId().compareTo(o2.getKey().getContentTypeId());
			}
			// The subtraction assumes the difference fits in an int. For example, priorities 1 and
			// 5 give -4, so 1 comes first.
			return firstPriority - secondPriority;
		};
	};

	/**
	 * Instantiates a new random number provider factory.
	 */
	private RandomNumberProviderFactory() {
	}

	/**
	 * Gets the random number provider.
	 * 
	 * @param contentTypeId
	 *            the content type id
	 * @return the random number provider
	 * @throws CoreException
	 *             the core exception
	 */
	public static MyRandGen getRandomNumberProvider(final String contentTypeId) throws CoreException {
		// Providers are loaded on the first call only.
		getProviders();
		if (providers.size() <= 0) {
			return null;
		}
		for (final Entry<RandomNumberProvider, IConfigurationElement> entry : providers.entrySet()) {
			if (entry.getKey().getContentTypeId().equals(contentTypeId)) {
				// Returns a new instance, not the one probed during loading. The method returns
				// null when no id matches.
				return (RandomNumberProvider) entry.getValue().createExecutableExtension("class");
			}
		}
		return null;
	}

	/**
	 * Gets the random number generator.
	 * 
	 * @return the random number generator, as a fallback it can return home brewed
	 *         random number generator in case loading a native random number
	 *         generator fails.
	 */
	public static MyRandGen getRandomNumberGenerator() {
		MyRandGen nativeRandomNumberProvider = null;
		try {
			nativeRandomNumberProvider = getRandomNumberProvider();
			if (nativeRandomNumberProvider != null) {
				// One rand() call confirms the native code loads. UnsatisfiedLinkError is an Error
				// rather than an Exception, so it needs its own catch.
				nativeRandomNumberProvider.rand();
				return nativeRandomNumberProvider;
			}
		} catch (final UnsatisfiedLinkError e) {
			LoggingUtil.getLog().error("", e);
			// Falls back to the default RandomNumberGenerator below.
		} catch (final Exception e) {
			LoggingUtil.getLog().error("", e);
		}
		// Reached when no provider exists or any step above fails.
		return new RandomNumberGenerator();
	}

	/**
	 * Gets the random number provider with the lowest load priority value.
	 * 
	 * @return the random number provider, or null if no provider is available
	 * @throws CoreException
	 *             the core exception
	 */
	public static RandomNumberProvider getRandomNumberProvider() throws CoreException {

		getProviders();
		IConfigurationElement provider;
		RandomNumberProvider randomNumberProvider = null;
		if (providers.size() == 0) {
			return null;
		} else if (providers.size() == 1) {
			provider = providers.entrySet().iterator().next().getValue();
		} else {
			final ArrayList<Entry<RandomNumberProvider, IConfigurationElement>> list = new ArrayList<Entry<RandomNumberProvider, IConfigurationElement>>();

			for (final Entry<RandomNumberProvider, IConfigurationElement> entry : providers.entrySet()) {
				list.add(entry);
			}

			// Sorts a copy, since Hashtable entries come in no fixed order.
			Collections.sort(list, comparator);

			provider = list.get(0).getValue(); /* pick first entry */
		}
		// Creates a fresh instance here too, separate from the probed key.
		randomNumberProvider = (RandomNumberProvider) provider.createExecutableExtension("class");
		return randomNumberProvider;
	}

	/**
	 * Loads the providers once.
	 * 
	 * @throws CoreException
	 *             the core exception
	 */
	private static void getProviders() throws CoreException {
		/*
		 * only consider provider if it is supported for the client machine platform.
		 */
		if (providers == null) {
			// The field is set before loading. If a CoreException ends the loop, the partly filled
			// table is kept and never reloaded.
			providers = new Hashtable<RandomNumberProvider, IConfigurationElement>();
			final IConfigurationElement[] extensions = Platform.getExtensionRegistry()
					.getConfigurationElementsFor("com.dradalia.treeagepro.random");
			for (final IConfigurationElement provider : extensions) {
				// A CoreException here is not caught and stops the loop.
				final RandomNumberProvider random = (RandomNumberProvider) provider.createExecutableExtension("class");
				try {
					// Probes the provider, and one whose rand() throws an Exception or an
					// UnsatisfiedLinkError is left out. Other Errors reach the caller.
					random.rand();
					providers.put(random, provider);
				} catch (final Exception | UnsatisfiedLinkError exception) {
					/* this provider is not supported for this platform */
					LoggingUtil.getLog().error("", exception);
				}
			}

		}
	}

}
