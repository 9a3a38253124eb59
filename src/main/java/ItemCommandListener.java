import javax.microedition.lcdui.Command;

/**
 * Receives the commands of a FormItem that has the focus.
 */
public interface ItemCommandListener {
	/**
	 * Called with the command and the item that holds it.
	 */
	void commandAction(Command command, FormItem item);
}
