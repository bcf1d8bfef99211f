/*
 * Holds named resource bundles and answers message lookups across all of them, falling back once
 * to a wildcard form of the key when no bundle has it. Bundles are added by name, either
 * ready-made or loaded for a locale.
 */
package com.dordavan.vpdesk.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {

	/**
	 * Adding under an existing name replaces the earlier bundle. Searches follow HashMap iteration
	 * order, which is unspecified, so a key present in two bundles may resolve to either.
	 */
	HashMap<String, ResourceBundle> resourceBundles = new HashMap<String, ResourceBundle>();

	public MessageManager() {

	}

	public void addResourceBundle(String name, ResourceBundle resourceBundle) {
		resourceBundles.put(name, resourceBundle);
	}

	public void addResourceBundle(String name, String resourceBundlePath) {
		addResourceBundle(name, resourceBundlePath, Locale.getDefault());
	}

	public void addResourceBundle(String name, String resourceBundlePath, Locale locale) {
		try {
			ResourceBundle resourceBundle = ResourceBundle.getBundle(resourceBundlePath, locale);
			resourceBundles.put(name, resourceBundle);
		} catch (MissingResourceException e) {
			System.out.println("No message file for '" + resourceBundlePath + "' " + locale.getDisplayLanguage());
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		for (ResourceBundle resourceBundle : resourceBundles.values()) {
			String value = getString(resourceBundle, key);
			if (value != null) {
				return value;
			}
		}
		// Fall back to a wildcard key: "a.b.c" -> "*.b.c", "*.b.c" -> "*.c"
		String[] keys = StringUtil.split(key, ".");
		// Only one fallback step is tried per call, and a key that splits into a single part
		// returns null after the first pass.
		if (keys.length > 1){
			if (keys[0].equals("*")==false){
				keys[0]="*";
				key = StringUtil.unsplit(keys, ".");
				for (ResourceBundle resourceBundle : resourceBundles.values()) {
					String value = getString(resourceBundle, key);
					if (value != null) {
						return value;
					}
				}			
			}
			else{
				String [] newKeys = new String [keys.length-1];
				System.arraycopy(keys, 1, newKeys, 0, newKeys.length);
				newKeys[0]="*";
				key = StringUtil.unsplit(newKeys, ".");
				for (ResourceBundle resourceBundle : resourceBundles.values()) {
					String value = getString(resourceBundle, key);
					if (value != null) {
						return value;
					}
				}	
			}
		}
		return null;
	}

	public String getString(String bundleName, String key) {
		ResourceBundle resourceBundle = resourceBundles.get(bundleName);
		return getString(resourceBundle, key);
	}

	/**
	 * Checking containsKey first avoids the MissingResourceException that getString throws, so a
	 * null bundle or an absent key yields null.
	 */
	public String getString(ResourceBundle resourceBundle, String key) {
		String value = null;
		if (resourceBundle != null && resourceBundle.containsKey(key)) {
			value = resourceBundle.getString(key);
		}
		return value;
	}

}
