package lannolin;

public interface ReviewMarker extends NamedObject {

}
