package lannolin;

public interface Reviewable {

    public LocalRepository getAuthor();

    public RepositoryCheck getTarget();
}
