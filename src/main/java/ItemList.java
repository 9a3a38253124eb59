/**
 * Growable list behind a container's items and an item's commands; size is read as a field.
 */
public final class ItemList {
	/**
	 * The count of stored elements; only indices below it are in use.
	 */
	public int size;
	private Object[] elements = new Object[8];

	public final Object get(int index) {
		if(index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		return elements[index];
	}

	public final void add(Object element) {
		if(size == elements.length) {
			// Doubles the capacity when the array is full. Starting from 8 this gives 16, 32 and
			// so on, never zero.
			Object[] grown = new Object[size * 2];
			System.arraycopy(elements, 0, grown, 0, size);
			elements = grown;
		}
		elements[size++] = element;
	}

	public final void clear() {
		// Nulls the used slots so the list keeps no references to removed elements; the array
		// keeps its capacity.
		for(int i = 0; i < size; i++) {
			elements[i] = null;
		}
		size = 0;
	}

	public final boolean contains(Object element) {
		for(int i = 0; i < size; i++) {
			// Compares by identity, not by equals.
			if(elements[i] == element) {
				return true;
			}
		}
		return false;
	}

	public final Object[] toArray(Object[] target) {
		// Copies the first size elements; target must hold at least size, and the rest of it stays
		// as it was.
		System.arraycopy(elements, 0, target, 0, size);
		return target;
	}
}
