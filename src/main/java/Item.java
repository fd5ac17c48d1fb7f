/**
 * Plain holder for an item's name and a category byte.
 */
public final class Item {
	public String name;
	public byte category;
}
