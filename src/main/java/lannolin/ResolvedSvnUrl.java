/*
 * Wraps an SvnUrl to mark it as resolved; toString shows the plain URL.
 */
package lannolin;

import org.jetbrains.annotations.NotNull;

public class ResolvedSvnUrl {
	private final SvnUrl url;

	public ResolvedSvnUrl(@NotNull SvnUrl url) {
		this.url = url;
	}

	@NotNull
	public SvnUrl getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url.toString();
	}
}
