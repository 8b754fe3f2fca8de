package lannolin;

final class RepositoryContext implements Reviewable {

    final LocalRepository repository;

    RepositoryContext(LocalRepository repository) {
        this.repository = repository;
    }

    @Override
    public LocalRepository getAuthor() {
        return repository;
    }

    @Override
    public RepositoryCheck getTarget() {
        return new NoopRepositoryCheck(repository.getFileSystem());
    }
}
