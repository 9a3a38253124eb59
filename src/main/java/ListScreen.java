/*
 * Shows a list as a form whose content is one ChoiceGroup with followSelection set. Every public
 * constructor leads to the private one, which rejects any type but EXCLUSIVE, MULTIPLE and
 * IMPLICIT. Appending the first element adds either the select command, for an implicit list, or
 * the group's own commands, and clear removes them the same way.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ListScreen extends Form {
	public static final Command SELECT_COMMAND = new Command("Select", Command.ITEM, 10);
	
	private ChoiceGroup choiceGroup;
	private Command selectCommand;
	private int listType;
	
	public ListScreen(String title, int listType) {
		this(title, listType, new String[0], null, null);
	}
	
	public ListScreen(String title, int listType, Style style) {
		this(title, listType, new String[0], new Image[0], style);
	}
	
	public ListScreen(String title, int listType, String[] strings, Image[] images) {
		this(title, listType, strings, images, null);
	}

	private ListScreen(String title, int listType, String[] strings, Image[] images, Style style) {
		super(title, style, false);
		selectCommand = SELECT_COMMAND;
		if(listType == Choice.EXCLUSIVE || listType == Choice.MULTIPLE || listType == Choice.IMPLICIT) {
			this.listType = listType;
			// implicitSelect is passed as true so the group accepts IMPLICIT.
			choiceGroup = new ChoiceGroup(null, this.listType, strings, images, style, true);
			choiceGroup.focusPending = true;
			choiceGroup.screen = this;
			choiceGroup.followSelection = true;
			content = choiceGroup;
		}
		else {
			throw new IllegalArgumentException();
		}
	}
	
	public final String getString(int elementNum) {
		return choiceGroup.getString(elementNum);
	}

	public final int append(String stringPart, Image imagePart) {
		return append(stringPart, imagePart, null);
	}

	public final int append(String stringPart, Image imagePart, Style listStyle) {
		int appendedIndex = choiceGroup.append(stringPart, imagePart, listStyle);
		// Commands are added only when the list goes from empty to one element. clear()
		// undoes this.
		if(appendedIndex == 0) {
			if(listType == Choice.IMPLICIT && selectCommand != null) {
				addCommand(selectCommand);
			}
			else {
				attachItem(choiceGroup);
			}
		}
		return appendedIndex;
	}

	public final void clear() {
		choiceGroup.reset();
		if(listType == Choice.IMPLICIT && selectCommand != null) {
			super.removeCommand(selectCommand);
		}
		else {
			detachItem(choiceGroup);
		}
	}

	public final int getSelectedIndex() {
		return choiceGroup.getSelectedIndex();
	}

	public final void removeCommand(Command command) {
		// Removing the select command clears the field. Later first appends then no longer add it,
		// and clear takes the detachItem branch.
		if(command == selectCommand) {
			selectCommand = null;
		}
		super.removeCommand(command);
	}

	public final String getTypeName() {
		return "list";
	}
}
