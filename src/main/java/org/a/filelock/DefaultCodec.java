/*
 * Turns a list of byte arrays into one ':'-separated hex string and back again. Hex digits never
 * include ':', so splitting gives back the parts in their order.
 */
package org.a.filelock;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes each value in hex and joins them with ':'.
 */
final class DefaultCodec extends Codec {

	private static final String SEPARATOR = ":";

	@Override
	public String encode(List<byte[]> values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0)
				text.append(SEPARATOR);
			text.append(CryptUtils.toHex(values.get(i)));
		}
		return text.toString();
	}

	/**
	 * Text that is not hex throws NumberFormatException.
	 */
	@Override
	public List<byte[]> decode(String value) {
		List<byte[]> values = new ArrayList<byte[]>();
		// Limit -1 keeps trailing empty strings, so "ab:" gives two parts, not one. An empty list
		// encodes to "", which decodes as one part.
		for (String part : value.split(SEPARATOR, -1))
			values.add(CryptUtils.fromHex(part));
		return values;
	}

}
