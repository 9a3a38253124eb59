/*
 * Builds a list of ChoiceItem children from parallel string and image arrays and handles their
 * selection. An empty group ignores keys. Otherwise a key goes to the container first, and if
 * unhandled, FIRE or a digit key selects an element through setItemSelected. In single-selection
 * modes that call unmarks the previously indexed item, can move focus to the new one and requests
 * a repaint. A group not of IMPLICIT type on a FormScreen then reports a state change, and an
 * implicit group dispatches a select command to its screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Choice group whose elements are ChoiceItem children. Exclusive and implicit selection is tracked
 * by the index in selectedIndex. Multiple selection lives only in each item's selected flag.
 */
public final class ChoiceGroup extends ContainerItem {
	/**
	 * -1 after reset means nothing is indexed, and setItemSelected then skips unmarking a previous
	 * item.
	 */
	private int selectedIndex;
	
	private boolean multiple;
	private int choiceType;
	private boolean implicit;
	private Command selectCommand;
	
	/**
	 * Accepts EXCLUSIVE and MULTIPLE, and IMPLICIT only when implicitSelect is true. Any other
	 * combination, or an image array whose length differs from the options, throws
	 * IllegalArgumentException. Every element is built with the same style.
	 */
	public ChoiceGroup(String label, int choiceType, String[] options, Image[] images, Style style, boolean implicitSelect) {
		super(label, false, style, -1, -1);
		if(choiceType == Choice.EXCLUSIVE) {
		}
		else if(choiceType == Choice.MULTIPLE) {
			multiple = true;
		}
		else if(choiceType == Choice.IMPLICIT && implicitSelect) {
			implicit = true;
			focusPending = true;
		}
		else {
			throw new IllegalArgumentException();
		}
		if(images != null && images.length != options.length) {
			throw new IllegalArgumentException();
		}
		
		this.choiceType = choiceType;

		for(int i = 0; i < options.length; i++) {
			Image image = null;
			if(images != null) {
				image = images[i];
			}
			append(options[i], image, style);
		}
	}
	
	public final String getString(int elementNum) {
		ChoiceItem item = (ChoiceItem)items.get(elementNum);
		return item.text;
	}
	
	public final int append(String stringPart, Image imagePart, Style style) {
		ChoiceItem item = new ChoiceItem(stringPart, imagePart, choiceType, style);
		addItem(item);
		return (items.size - 1);
	}
	
	public final void reset() {
		removeAll();
		selectedIndex = -1;
	}
	
	/**
	 * An implicit group reports the focused element, not selectedIndex, so moving focus alone
	 * changes the result.
	 */
	public final int getSelectedIndex() {
		if(multiple || items.size == 0) {
			return -1;
		}
		if(implicit) {
			return focusedIndex;
		}
		return selectedIndex;
	}
	
	private void setItemSelected(int elementNum, boolean selectedItem) {
		if(multiple) {
			ChoiceItem item = (ChoiceItem)items.get(elementNum);
			item.setSelected(selectedItem);
		}
		else {
			// In single-selection modes, deselecting is ignored and only selecting moves selectedIndex.
			if(! selectedItem) {
				return;
			}
			if(selectedIndex != -1) {
				ChoiceItem item = (ChoiceItem)items.get(selectedIndex);
				item.setSelected(false);
			}
			ChoiceItem item = (ChoiceItem)items.get(elementNum);
			item.setSelected(true);
			selectedIndex = elementNum;
			
			if(followSelection) {
				if(laidOut) {
					focusItem(elementNum, item);
				}
				else {
					// focus the selected item once the layout is done
					focusPending = true;
					pendingFocusIndex = elementNum;
				}
			}
		}

		// Marks the group as needing a new layout and asks for a repaint. Before the first layout
		// nothing is requested.
		if(laidOut) {
			laidOut = false;
			repaint();
		}
	}
	
	public final String getTypeName() {
		return "choicegroup";
	}
	
	public final boolean processKey(int keyCode, int keyAction) {
		if(items.size == 0) {
			return false;
		}
		boolean handled = super.processKey(keyCode, keyAction);
		if(handled) {
			return handled;
		}
		// FIRE acts only while an element has focus: a multiple group flips that item's flag, and
		// other modes select it.
		if(keyAction == Canvas.FIRE && focusedIndex != -1) {
			if(multiple) {
				ChoiceItem item = (ChoiceItem)focusedItem;
				item.toggleSelected();
			}
			else {
				setItemSelected(focusedIndex, true);
			}
			if(choiceType != Choice.IMPLICIT && getScreen() instanceof FormScreen) {
				notifyStateChanged();
			}
			if(implicit) {
				Form f = getScreen();
				if(f != null) {
					Command cmd = selectCommand;
					if(cmd == null) {
						cmd = ListScreen.SELECT_COMMAND;
					}
					f.dispatchCommand(cmd);
				}
			}
			return true;
		}
		// number keys 1..9 select the matching element directly
		if(keyCode >= '1' && keyCode <= '9') {
			// Maps the digit to a zero-based index. Key '3' gives 2 and acts only if the group
			// holds at least three elements. In a multiple group this sets the item's flag rather
			// than toggling it.
			int elemNum = keyCode - '1';
			if(elemNum < items.size) {
				setItemSelected(elemNum, true);
				if(choiceType != Choice.IMPLICIT && getScreen() instanceof FormScreen) {
					notifyStateChanged();
				}
				if(implicit) {
					Form f = getScreen();
					if(f != null) {
						Command cmd = selectCommand;
						if(cmd == null) {
							cmd = ListScreen.SELECT_COMMAND;
						}
						f.dispatchCommand(cmd);
					}
				}
				return true;
			}
		}
		// Reached only with handled false, so the caller sees the key as unused.
		return handled;
	}
}
