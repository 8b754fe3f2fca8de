/*
 * Declares no members of its own, so implementers such as RepositoryFactory only need
 * RepositoryListener's methods.
 */
package lannolin;

public interface RepositoryLifecycle extends RepositoryListener {

}
