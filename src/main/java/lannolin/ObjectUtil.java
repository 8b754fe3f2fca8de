/*
 * Null-safe equality: identical references or two nulls match; otherwise obj1.equals(obj2)
 * decides.
 */
package lannolin;

public class ObjectUtil {
	public static boolean equal(Object obj1, Object obj2) {
		return obj1 == obj2 || (obj1 != null && obj1.equals(obj2));
	}
}
