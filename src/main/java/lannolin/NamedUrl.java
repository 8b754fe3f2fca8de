/*
 * Abstract base pairing a name with a remote location; subclasses inherit getName and a fixed
 * toString format.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public abstract class NamedUrl {
	private final RemoteLocation url;
	private final String name;

	protected NamedUrl(@NotNull String name,
			@NotNull RemoteLocation url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public final String toString() {
		// Example: name origin with a url printing as u gives [origin(url=u)].
		return '[' + name + "(url=" + url + ")]";
	}

	public final String getName() {
		return name;
	}
}
