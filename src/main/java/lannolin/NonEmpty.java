package lannolin;

final class NonEmpty implements Emptiable {
	@Override
	public boolean isEmpty() {
		return false;
	}
}
