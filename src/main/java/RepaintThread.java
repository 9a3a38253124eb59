/**
 * The repaint thread: a few times a second it repaints the form shown while that form says it
 * needs it.
 */
public final class RepaintThread extends Thread {

	public void run() {
		while(true) {
			try {
				Thread.sleep(100);
				// Read once so the null check and both calls act on the same form.
				Form form = StyleRegistry.currentForm;
				if(form != null && form.needsRepaint()) {
					form.repaint();
				}
			}
			catch(Exception ex) {
			}
		}
	}
}
