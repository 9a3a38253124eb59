/**
 * Form whose content is a container of the given items, one below the other.
 */
public class FormScreen extends Form {

	public FormScreen(String title, FormItem[] items) {
		super(title, null, true);
		// Items are appended in array order, so the first element of the array ends up at the top.
		for(int i = 0; i < items.length; i++) {
			append(items[i]);
		}
	}

	public final void append(FormItem item) {
		content.addItem(item);
	}

	public final void clear() {
		content.removeAll();
	}

	public String getTypeName() {
		return "form";
	}
}
