/*
 * Declares a single accessor returning a repository handle.
 */
package lannolin;

public interface RepositoryProvider {

    RepositoryHandle getRepository();
}
