package com.elvodex.billing;

/**
 * Interface for an Obfuscator that is meant to obscure sensitive data before storing it
 * in SharedPreferences.
 */
public interface Obfuscator {
	/**
	 * Obfuscates the data so that it won't be stored as plain text.
	 * 
	 * @param original The original data
	 * @return The obfuscated data
	 */
	public String obfuscate(String original);
	
	/**
	 * Unobfuscates the given data.
	 * 
	 * @param obfuscated The previously obfuscated data
	 * @return The original data
	 * @throws ValidationException If the obfuscated parameter can't be verified
	 */
	public String unobfuscate(String obfuscated) throws ValidationException;
}
