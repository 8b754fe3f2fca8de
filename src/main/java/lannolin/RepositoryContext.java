/*
 * Adapts a LocalRepository to the Reviewable interface. It returns the repository unchanged,
 * paired with a no-op check built on the repository's file system.
 */
package lannolin;

final class RepositoryContext implements Reviewable {

    final LocalRepository repository;

    RepositoryContext(LocalRepository repository) {
        this.repository = repository;
    }

    @Override
    public LocalRepository getRepository() {
        return repository;
    }

    @Override
    public RepositoryCheck getRepositoryCheck() {
        return new NoopRepositoryCheck(repository.getFileSystem());
    }
}
