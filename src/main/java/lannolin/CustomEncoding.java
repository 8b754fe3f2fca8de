/*
 * Encoding that records a charset name and leaves its encoder field unset at construction.
 */
package lannolin;

import java.nio.charset.CharsetEncoder;

import org.jetbrains.annotations.Nullable;

public class CustomEncoding implements Encoding {
	private final String encodingName;
	private CharsetEncoder encoder;

	public CustomEncoding(@Nullable String encodingName) {
		// A null name becomes UTF-8, so encodingName is never null.
		if (encodingName == null)
			this.encodingName = "UTF-8";
		else
			this.encodingName = encodingName;

		this.encoder = null;
	}
}
