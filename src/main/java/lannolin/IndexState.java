/*
 * An empty type that IndexManager keeps as its current index state.
 */
package lannolin;

public class IndexState {

}
