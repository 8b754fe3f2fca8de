/*
 * Contract for objects that can give their local repository and a check for it.
 */
package lannolin;

public interface Reviewable {

    public LocalRepository getRepository();

    public RepositoryCheck getRepositoryCheck();
}
