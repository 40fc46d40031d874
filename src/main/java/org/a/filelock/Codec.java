package org.a.filelock;

import java.util.List;

import org.a.config.ConfigException;

/**
 * Converts between lists of byte arrays and their text form.
 */
public abstract class Codec {
	
	/**
	 * Encodes the values into text; not supported by default.
	 */
	public String encode(List<byte[]> values) {
		// The base class always throws, so a subclass without an override fails when this is
		// called.
		throw new ConfigException("Not Implemented");
	}
	
	/**
	 * Decodes the text into values; not supported by default.
	 */
	public List<byte[]> decode(String value) {
		throw new ConfigException("Not Implemented");
	}
	
}
