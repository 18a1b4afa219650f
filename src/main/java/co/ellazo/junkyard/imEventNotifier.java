package co.ellazo.junkyard;

/**
 * Passes each event at once to the one responder it was made with.
 */
public class imEventNotifier {
	private imEventResponder er;

	public imEventNotifier(imEventResponder er) {
		this.er = er;
	}

	public void dispatch(imEvent ev) {
		if (er != null)
			er.imEventHandler(ev);
	}
}
